package ai.homebase.admin

import ai.homebase.admin.ui.SplashActivity
import ai.homebase.admin.ui.login.LoginActivity
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBInputLine
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StandInServer
import java.io.File

/** The stand-in server, started once per test JVM (surefire runs each test class in its own JVM) and
 * set as the app's server before the app first uses its REST clients. */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer().start().also { it.systemProperties().forEach { (k, v) -> System.setProperty(k, v) } }
    }
}

/** Runs the main looper until [condition] holds, while the app's requests run on their own threads. */
fun idleUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/** Starts the activity that [from] started next, as Android would. */
fun <T : Activity> follow(from: Activity, type: Class<T>): ActivityController<T> {
    var next: Intent? = null
    idleUntil("${from.javaClass.simpleName} to start ${type.simpleName}") {
        next = next ?: shadowOf(from).nextStartedActivity
        next != null
    }
    if (next!!.component?.className != type.name) fail("started ${next!!.component?.className}, not ${type.name}")
    return Robolectric.buildActivity(type, next).setup()
}

/** The launcher activity, then the activity it goes on to. */
fun <T : Activity> launch(next: Class<T>): ActivityController<T> =
    follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), next)

fun FragmentManager.visibleFragments(): List<Fragment> =
    fragments.filter { it.isVisible }.flatMap { listOf(it) + it.childFragmentManager.visibleFragments() }

fun HBButton.tap() {
    findViewById<ConstraintLayout>(ai.homebase.common.R.id.constraintParent).performClick()
}

/** Types the email and password into LoginFragment and taps sign-in; returns the login activity. */
fun signIn(email: String = "admin@homebase.test", password: String = "Homebase123!"): LoginActivity {
    val login = launch(LoginActivity::class.java).get()
    login.findViewById<HBInputLine>(R.id.hbilEmail).setInputText(email)
    login.findViewById<HBInputLine>(R.id.hbilPassword).setInputText(password)
    login.findViewById<HBButton>(R.id.buttonLogin).tap()
    return login
}

/** Signs in as the seed admin and opens the main screen that sign-in starts. */
fun signInToMain(): MainActivity = follow(signIn(), MainActivity::class.java).get()

/** Draws [activity]'s window into a PNG. */
fun screenshot(activity: FragmentActivity, file: File) {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
