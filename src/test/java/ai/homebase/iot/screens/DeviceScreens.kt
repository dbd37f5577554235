package ai.homebase.iot.screens

import ai.homebase.admin.StandIn
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.common.model.Device
import ai.homebase.homebase.network.API.DeviceService
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/* Helpers for the device screen tests: a device as the app reads it from the stand-in server, opened in
 * MainActivity the way a host opens it, the user's gestures, and the record the server now holds. */

@Suppress("UNCHECKED_CAST")
fun <T : Device> fetch(id: String): T {
    var device: Device? = null   // asked again until the signed-in admin's session is stored
    waitFor("$id from the server") { device = DeviceService.instance.getDeviceById(id, 10).blockingFirst().body()?.deviceList?.single(); device != null }
    return device as T
}

/** Like idleUntil, but also moves the looper's clock on, so animations and timers run. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

/** A host opening a device screen: MainActivity's FragmentNavMap.addFragment. */
fun MainActivity.open(screen: Fragment, tag: String): Fragment {
    addFragment(screen, tag)
    waitFor("$tag on screen") { screen.isVisible && screen.view != null }
    return screen
}

fun serverDevice(id: String): JsonObject = StandIn.server.state.devices.single { it.get("id").asString == id }
fun serverProps(id: String): JsonObject = serverDevice(id).getAsJsonObject("properties")

fun <V : View> Fragment.v(id: Int): V = requireView().findViewById(id)

/** Every text shown in this view and its children. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The dialog or menu fragment with [tag] once it is on screen. */
fun <F : Fragment> Fragment.child(tag: String): F {
    waitFor("$tag on screen") { childFragmentManager.findFragmentByTag(tag)?.view != null }
    @Suppress("UNCHECKED_CAST") return childFragmentManager.findFragmentByTag(tag) as F
}

/** Turns the picker's wheel to [index] as a finger does, so its listener hears of it. */
fun NumberPicker.turnTo(index: Int) {
    NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
        .apply { isAccessible = true }.invoke(this, index, true)
}

/** A finger put down at ([x1], [y]), dragged to ([x2], [y]) and lifted. */
fun View.drag(x1: Float, x2: Float, y: Float = height / 2f) {
    val t = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0))
    for (i in 1..10) dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y, 0))
}

/** The top banner's text while it is shown; a banner is dropped while another is still on screen. */
fun MainActivity.banner(): String =
    findViewById<TextView>(ai.homebase.admin.R.id.textViewTopBanner).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

fun MainActivity.bannerGone() = waitFor("the banner gone") { banner() == "" }

/** Robolectric creates the app again for each test in one JVM; Glide's ViewTarget keeps the flag, set by an
 * earlier test's image, that makes the next ApplicationBase.onCreate's setTagId throw. */
fun freshGlideTag() {
    com.bumptech.glide.request.target.ViewTarget::class.java.getDeclaredField("isTagUsedAtLeastOnce")
        .apply { isAccessible = true }.setBoolean(null, false)
}
