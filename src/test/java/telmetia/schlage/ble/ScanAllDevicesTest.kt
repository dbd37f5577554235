/*
 * Drives SchlageController's ScanAllDevices sequence against a StandInLock and checks what its
 * listeners hear before and after the scan's 15-second timeout. Rx io work runs at once on the
 * calling thread. Computation-scheduler work, where RxJava timers run by default, waits on a
 * TestScheduler, so the test decides when time passes. Idling the main looper delivers callbacks
 * posted to the UI thread before each group of assertions.
 */
package telmetia.schlage.ble

import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import lock.StandInLock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import telmetia.schlage.ble.enums.ModelType
import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.enums.TelmetiaSequence
import telmetia.schlage.ble.interfaces.Callbacks
import telmetia.schlage.ble.model.RestClientData
import telmetia.schlage.ble.model.SimpleLock
import telmetia.schlage.ble.schlage.SchlageController

/**
 * The installer's scan (step 2 of installing a lock): SchlageController's ScanAllDevices sequence
 * against a stand-in lock in range.
 */
@RunWith(RobolectricTestRunner::class)
class ScanAllDevicesTest {
    /**
     * Virtual clock: tasks on the computation scheduler run only when the test advances it.
     */
    private val time = TestScheduler()

    @Before
    fun schedulers() {
        // Trampoline runs io-scheduled work on the calling thread instead of a pool, so it is done
        // before the next statement.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { time }
    }

    @After
    fun resetSchedulers() {
        // The scheduler handlers are global to RxJava; resetting them keeps them from leaking into
        // other tests.
        RxJavaPlugins.reset()
    }

    @Test
    fun `the scan reports each lock with its serial and model until it stops after 15 s`() {
        val lock = StandInLock(
            serialNumber = byteArrayOf(0x01, 0x23, 0x45, 0x67, 0x89.toByte(), 0xAB.toByte()),
            name = "Front door",
            model = byteArrayOf(0x00, 0x11)
        )
        val found = mutableListOf<SimpleLock>()
        val statuses = mutableListOf<TaskStatus>()
        val controller = SchlageController(RuntimeEnvironment.getApplication(), null, RestClientData("http://localhost/", "user", "token"))
        controller.bleClient = lock

        controller.setTaskStatusListener(object : Callbacks.TaskStatusListener {
            override var sessionId: String? = null
            override fun onTaskStatusUpdated(status: TaskStatus, sessionId: String?) {
                statuses.add(status)
            }
        }).setScanAllListener(object : Callbacks.ScanAllListener {
            override fun onDeviceFound(device: SimpleLock) {
                found.add(device)
            }
        }).startSequence(TelmetiaSequence.ScanAllDevices)
        // Runs everything posted to the main looper, so listener callbacks have arrived before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle()

        // The serial bytes 01 23 45 67 89 AB are expected back as the upper-case hex string
        // "0123456789AB", and the model bytes 00 11 as CONTROL_B.
        assertEquals(listOf(SimpleLock("Front door", "0123456789AB", ModelType.CONTROL_B)), found)
        assertEquals(listOf(TaskStatus.ScanAll), statuses)
        assertTrue(lock.isScanning)

        // Moves the virtual clock to the 15 s mark so the timed stop fires.
        time.advanceTimeBy(15, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(TaskStatus.ScanAll, TaskStatus.ScanComplete), statuses)
        assertFalse(lock.isScanning)
        // The lock is not reported a second time when the scan ends.
        assertEquals(1, found.size)
    }
}
