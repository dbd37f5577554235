package ai.homebase.admin

import ai.homebase.admin.ui.SplashActivity
import ai.homebase.admin.ui.login.LoginActivity
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBInputLine
import ai.homebase.common.ui.ApplicationBase
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.request.target.ViewTarget
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.StandInServer
import java.io.File
import java.time.Duration

/** The stand-in server, started once per test JVM (surefire runs each test class in its own JVM) and
 * set as the app's server before the app first uses its REST clients. */
object StandIn {
    val server: StandInServer by lazy {
        StandInServer().start().also { it.systemProperties().forEach { (k, v) -> System.setProperty(k, v) } }
    }
}

/** A class of tests against the stand-in server: the server started before its first test and back to its seed
 * before each, and Glide's flag forgotten after each (see forgetGlideTag). */
abstract class StandInTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() { StandIn.server }
    }

    @Before
    fun reset() = StandIn.server.reset()

    @After
    fun glide() = forgetGlideTag()
}

/** Runs the main looper, its clock moving on (animations, delayed posts), until [condition] holds, while the
 * app's requests run on their own threads. */
fun idleUntil(what: String, timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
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

/** The top screen of this activity once it shows a [T]. */
inline fun <reified T : Fragment> FragmentActivity.screen(): T {
    var f: T? = null
    idleUntil("${T::class.java.simpleName} on screen") {
        f = supportFragmentManager.visibleFragments().filterIsInstance<T>().lastOrNull()
        f?.view != null
    }
    return f!!
}

fun MainActivity.tab(id: Int) {
    findViewById<BottomNavigationView>(R.id.bottomNavigationMain).findViewById<View>(id).performClick()
}

/** The top banner's text while it is shown. */
fun Activity.banner(): String =
    findViewById<TextView>(R.id.textViewTopBanner).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

/** The texts that this view and its shown children show, empty ones left out. */
fun View.texts(): List<String> = when {
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString()).filter { it.isNotEmpty() }
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The same texts joined by "|". */
fun View.shownText(): String = texts().joinToString("|")

/** For @After: Robolectric creates the application for each test in one JVM, and Glide's ViewTarget keeps from an
 * earlier test's image the flag that makes the next ApplicationBase.onCreate's setTagId throw. A process runs
 * onCreate once. */
fun forgetGlideTag() = ViewTarget::class.java.getDeclaredField("isTagUsedAtLeastOnce").run { isAccessible = true; setBoolean(null, false) }

fun HBButton.tap() {
    findViewById<ConstraintLayout>(ai.homebase.common.R.id.constraintParent).performClick()
}

/** Types the email and password into LoginFragment and taps sign-in; returns the login activity. */
fun signIn(email: String = "admin@homebase.test", password: String = "Homebase123!"): LoginActivity {
    val login = launch(LoginActivity::class.java).get()
    // As a user's typing takes longer: the configuration is in (its field read as is: the getter asks again),
    // and the sign-out that it starts for an app with no one signed in (HomebaseAdmin.setupApplication,
    // 500 ms on, clearing the stored copy) is over before the sign-in.
    val configuration = ApplicationBase::class.java.getDeclaredField("appConfiguration").apply { isAccessible = true }
    idleUntil("the configuration") { configuration.get(HomebaseAdmin.app) != null }
    val typed = System.currentTimeMillis() + 800
    idleUntil("the typing") { System.currentTimeMillis() > typed }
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
