package ai.homebase.common.Util

import ai.homebase.common.TestApplication

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * BuildingAccessFragment re-observes the building view model's view and device states each time
 * it is shown (removeObservers, then observe): a state already handled, such as a device to open,
 * must not be handled again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApplication::class)
class LiveEventTest {

    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }

    @Test
    fun eachValueIsDeliveredOnceEvenToARegisteredAgainObserver() {
        val owner = Owner()
        val event = LiveEvent<String>()
        val received = ArrayList<String>()
        val observer = Observer<String> { received.add(it) }

        event.observe(owner, observer)
        event.value = "open device 1"
        assertEquals(listOf("open device 1"), received)

        event.removeObservers(owner)
        event.observe(owner, observer)
        assertEquals(listOf("open device 1"), received)

        event.value = "open device 2"
        assertEquals(listOf("open device 1", "open device 2"), received)
        // The value stays readable, as BuildingDeviceViewModel reads it back.
        assertEquals("open device 2", event.value)
    }

    @Test
    fun removedObserverGetsNothing() {
        val owner = Owner()
        val event = LiveEvent<Int>()
        val received = ArrayList<Int>()
        val observer = Observer<Int> { received.add(it) }
        event.observe(owner, observer)
        event.removeObserver(observer)
        event.value = 1
        assertEquals(emptyList<Int>(), received)
    }
}
