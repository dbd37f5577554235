/*
 * Checks the More tab's own actions against app and server state: help, the web manager link, log
 * out and the version-tap unlock of installer mode. more() signs in, opens the tab and returns the
 * activity together with a lambda that looks up the tab's fragment view anew on each call. Tests
 * therefore call more() every time they touch the page instead of keeping its view.
 */
package ai.homebase.admin.signin

import ai.homebase.admin.StandInTest
import ai.homebase.admin.idleUntil
import ai.homebase.admin.shownText
import ai.homebase.admin.tab
import ai.homebase.admin.screen
import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.StandIn
import ai.homebase.admin.signInToMain
import ai.homebase.admin.ui.login.LoginActivity
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.admin.ui.main.fragment.MoreFragment
import android.content.Intent
import android.view.View
import io.intercom.android.sdk.Intercom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The More tab's own actions: help, the web manager, log out, the installer-mode unlock. */
@RunWith(RobolectricTestRunner::class)
class MoreTabJobsTest : StandInTest() {
    /**
     * Returning a Pair lets tests destructure it into the activity and the view lookup.
     */
    private fun more(): Pair<MainActivity, () -> View> = signInToMain().let { main ->
        main.tab(R.id.menuBottomNavMore)
        // The tab's page is detached and attached again when shown: its views are looked up each time.
        main to { main.screen<MoreFragment>().view!! }
    }

    @Test
    fun `help opens the support messenger and the web manager opens in the browser`() {
        val (main, more) = more()
        assertEquals("More", main.findViewById<View>(R.id.toolbarTitle).shownText())
        more().tapText("Help with the Homebase app")
        // The help row shows the Intercom messenger, which the client reports through
        // messengerDisplayed.
        assertTrue(Intercom.client().messengerDisplayed)
        more().tapText("Web manager")
        // The web manager row starts an ACTION_VIEW intent whose data is the manager URL.
        val browser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://manager.example/", browser.dataString)
    }

    @Test
    fun `log out ends the server session, clears what was stored and goes back to sign-in`() {
        val (_, more) = more()
        // Sign-in left exactly one server session, which log out must end.
        assertEquals(1, StandIn.server.state.sessions.size)
        more().tapText("Log out")
        assertEquals("Are you sure you want to log out?", confirm())
        idleUntil("the sign-in screen") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        assertTrue(StandIn.server.state.sessions.isEmpty())
        // The stored user, the signed-in flag and the in-memory admin are all cleared.
        HomebaseAdmin.app.userPreferences.let { assertNull(it.user); assertFalse(it.isSignedIn) }
        assertNull(HomebaseAdmin.app.admin)
    }

    @Test
    fun `ten taps on the version unlock installer mode`() {
        val (_, more) = more()
        val version = more().findViewById<View>(R.id.tvVersion)
        assertEquals("Version 2021.1.29", version.shownText())
        // Nine taps still leave the page without any Installer text.
        repeat(9) { version.performClick() }
        assertFalse("Installer" in more().shownText())
        // The tenth tap shows the installer row and sets isInstaller in the admin preferences.
        version.performClick()
        idleUntil("the installer row") { "Installer" in more().findViewById<View>(R.id.rvInstaller).shownText() }
        assertTrue(HomebaseAdmin.app.adminPreferences.isInstaller)
    }
}
