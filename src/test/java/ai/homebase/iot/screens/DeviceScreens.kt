package ai.homebase.iot.screens

import ai.homebase.admin.idleUntil
import ai.homebase.admin.banner
import ai.homebase.admin.StandIn
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.common.model.Device
import ai.homebase.homebase.network.API.DeviceService
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.NumberPicker
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject

/* Helpers for the device screen tests: a device as the app reads it from the stand-in server, opened in
 * MainActivity the way a host opens it, the user's gestures, and the record the server now holds. */

@Suppress("UNCHECKED_CAST")
fun <T : Device> fetch(id: String): T {
    var device: Device? = null   // asked again until the signed-in admin's session is stored
    idleUntil("$id from the server") { device = DeviceService.instance.getDeviceById(id, 10).blockingFirst().body()?.deviceList?.single(); device != null }
    return device as T
}

/** A host opening a device screen: MainActivity's FragmentNavMap.addFragment. */
fun MainActivity.open(screen: Fragment, tag: String): Fragment {
    addFragment(screen, tag)
    idleUntil("$tag on screen") { screen.isVisible && screen.view != null }
    return screen
}

fun serverDevice(id: String): JsonObject = StandIn.server.state.devices.single { it.get("id").asString == id }
fun serverProps(id: String): JsonObject = serverDevice(id).getAsJsonObject("properties")

fun <V : View> Fragment.v(id: Int): V = requireView().findViewById(id)

/** The dialog or menu fragment with [tag] once it is on screen. */
fun <F : Fragment> Fragment.child(tag: String): F {
    idleUntil("$tag on screen") { childFragmentManager.findFragmentByTag(tag)?.view != null }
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

fun MainActivity.bannerGone() = idleUntil("the banner gone") { banner() == "" }
