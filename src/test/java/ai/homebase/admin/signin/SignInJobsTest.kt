/*
 * Runs sign-in and start-up flows against StandIn.server: a refused sign-in, the notification list
 * fed over Pusher, the version gate in SplashActivity, the sign-in help menu, and restoring a
 * stored session when the app starts anew. subscribed reports whether the server's Pusher has a
 * subscription to a channel, and the waits use it to tell when the app has connected. tapText
 * finds a shown text and taps the nearest ancestor that has a click listener. The account and More
 * tab tests use it too.
 */
package ai.homebase.admin.signin

import ai.homebase.admin.StandInTest
import ai.homebase.admin.forgetGlideTag
import ai.homebase.admin.idleUntil
import ai.homebase.admin.shownText
import ai.homebase.admin.tab
import ai.homebase.admin.banner
import ai.homebase.admin.screen
import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.StandIn
import ai.homebase.admin.launch
import ai.homebase.admin.signIn
import ai.homebase.admin.signInToMain
import ai.homebase.admin.tap
import ai.homebase.admin.ui.SplashActivity
import ai.homebase.admin.ui.login.LoginActivity
import ai.homebase.admin.ui.login.LoginFragment
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.admin.visibleFragments
import ai.homebase.common.cv.HBButton
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.intercom.android.sdk.Intercom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign-in and the start-up jobs around it: version gate, sign-in help, session restore. The seed admin's
 * sign-in through to the access tab's list of the building's devices is AccessTabTest's first part. */
@RunWith(RobolectricTestRunner::class)
class SignInJobsTest : StandInTest() {
    @Test
    fun `a wrong password shows the server's message and stays on sign-in`() {
        // Signs in with a password the server refuses.
        val login = signIn(password = "Wrong-pass1")
        val banner = login.findViewById<TextView>(R.id.textViewTopBanner)
        idleUntil("the error banner") { banner.text.toString() == "The email or password you entered is incorrect." }
        // Sign-in stays the only visible fragment, no activity is started and the server opened no
        // session.
        assertTrue(login.supportFragmentManager.visibleFragments().single() is LoginFragment)
        assertNull(shadowOf(login).nextStartedActivity)
        assertTrue(StandIn.server.state.sessions.isEmpty())
    }

    @Test
    fun `a notification sent on Pusher shows at the top of the notification tab`() {
        val main = signInToMain()
        main.tab(R.id.menuBottomNavNotification)
        fun list() = main.findViewById<RecyclerView>(R.id.rvNotifications)
        // Waits for the feed's first item and for the subscription to the user's feed channel, so
        // the posted notification has a subscriber to reach. The server then reports delivered as
        // 1.
        idleUntil("the feed and its Pusher channel") {
            "Unit 101 Door battery is low" in list().shownText() && subscribed("notifications-feed-10")
        }
        val sent = StandIn.server.postNotification("feed-10", "Package arrived at the front desk", "announcement", 100)
        assertEquals(1, sent["delivered"].asInt)
        // findViewHolderForAdapterPosition returns null until position 1 is bound, hence the
        // empty-string fallback while waiting.
        idleUntil("the new notification on top") {
            "Package arrived at the front desk" in (list().findViewHolderForAdapterPosition(1)?.itemView?.shownText() ?: "")
        }
    }

    @Test
    fun `an installed version older than the server's asks for an update, otherwise the app goes on`() {
        // Sets the server's android_mm to 2021.2.0, newer than the installed 2021.1.29 shown on
        // the More tab's version row.
        StandIn.server.state.version.addProperty("android_mm", "2021.2.0")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The update button appears and no other activity starts.
        idleUntil("the update screen") { splash.findViewById<View>(R.id.hbdlButton) != null }
        assertNull(shadowOf(splash).nextStartedActivity)
        splash.findViewById<HBButton>(R.id.hbdlButton).tap()
        // Tapping it opens the store listing through a market URI for the app's package.
        assertEquals("market://details?id=ai.homebase.admin", shadowOf(splash).nextStartedActivity.dataString)

        // With the server's version equal to the installed one, LoginActivity is launched to show
        // that start-up goes on.
        StandIn.server.state.version.addProperty("android_mm", "2021.1.29")
        launch(LoginActivity::class.java)
    }

    @Test
    fun `sign-in help opens the configured reset page and the support messenger`() {
        val login = launch(LoginActivity::class.java).get()
        // Waits for the app configuration, whose reset page the help menu opens.
        idleUntil("the configuration") { HomebaseAdmin.app.appConfiguration != null }
        login.findViewById<HBButton>(R.id.buttonForgotPassword).tap()
        val menu = login.findViewById<ViewGroup>(R.id.frameLayoutMenu)
        idleUntil("the help menu") { menu.findViewById<View>(R.id.hbdlResetPassword)?.isShown == true }
        menu.findViewById<View>(R.id.hbdlResetPassword).performClick()
        assertEquals("https://help.example/reset-password", shadowOf(login).nextStartedActivity.dataString)
        menu.findViewById<View>(R.id.hbdlSupport).performClick()
        assertTrue(Intercom.client().messengerDisplayed)
    }

    @Test
    fun `a stored session is restored at launch with the server's configuration and user`() {
        signInToMain()
        val app = HomebaseAdmin.app
        // Changes the first name on the server after sign-in, so only a fresh fetch during the
        // restore can show Jordan.
        StandIn.server.state.account(10)!!.getAsJsonObject("user").addProperty("first_name", "Jordan")
        // A new process: what was in memory is gone (the Pusher socket with it), what was stored stays.
        app.pusherChannelService.disconnect()
        idleUntil("the old socket to close") { !subscribed("notifications-feed-10") }
        // Clears the in-memory user and Glide's tag and reruns onCreate, acting as a new process.
        // What userPreferences stored stays.
        app.user = null
        forgetGlideTag()
        app.onCreate()
        launch(MainActivity::class.java)
        // The restore is done when the stored user JSON holds the new name and the feed channel is
        // subscribed again.
        idleUntil("the refreshed user and its channel") {
            app.userPreferences.user!!.contains("\"Jordan\"") && subscribed("notifications-feed-10")
        }
        assertEquals("Jordan", app.user!!.typedUser.firstName)
    }
}

/**
 * True when any value in the server's Pusher subscriptions contains the channel name.
 */
fun subscribed(channel: String) = StandIn.server.pusher!!.subscriptions.values.any { channel in it }

/** Taps what shows [text] under this view, as a finger would: the nearest view that takes clicks. */
fun View.tapText(text: String) {
    // Searches depth-first for the first TextView whose text equals the given text exactly. A view
    // that is not shown is skipped along with all its children.
    fun find(v: View): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    var v: View? = find(this) ?: throw AssertionError("\"$text\" is not on screen: ${shownText()}")
    // Walks up the parents until one has click listeners, so tapping a label inside a row reaches
    // the row's listener. Each failure throws an AssertionError that names the text.
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    (v ?: throw AssertionError("nothing takes a tap on \"$text\"")).performClick()
}
