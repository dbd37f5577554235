/*
 * Robolectric tests that start the app the way Android does and check which screen appears. Each
 * test calls launch to get an activity controller and reads visibleFragments from the fragment
 * manager. start() expects a single LoginFragment both on first launch and after a full
 * background-and-return lifecycle cycle. The second test stores a signed-in admin with signIn
 * before launching MainActivity, then reads the bottom navigation menu of the single MainFragment.
 */
package ai.homebase.admin

import ai.homebase.admin.ui.login.LoginActivity
import ai.homebase.admin.ui.login.LoginFragment
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.admin.ui.main.fragment.MainFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The app as Android starts it: HomebaseAdmin from the manifest, then the launcher activity. Also the
 * README's start command (-Dtest=AppStartTest#start), which leaves target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : StandInTest() {
    @Test
    fun start() {
        val controller = launch(LoginActivity::class.java)
        val login = controller.get()
        val fragments = login.supportFragmentManager.visibleFragments()
        println("On screen: ${login.javaClass.name} with ${fragments.map { it.javaClass.simpleName }}")
        // The path comes from the homebase.screen system property and defaults to
        // target/screen.png. The screenshot is taken before the assertion, so the image is written
        // even when the login check fails.
        screenshot(login, File(System.getProperty("homebase.screen", "target/screen.png")))
        assertTrue(fragments.single() is LoginFragment)
        // Back from the background, it is still the one sign-in form.
        controller.pause().stop().restart().start().resume()
        assertTrue(login.supportFragmentManager.visibleFragments().single() is LoginFragment)
    }

    @Test
    fun `a stored signed-in admin opens the main screen with its tabs`() {
        signIn()
        // MainActivity reads the stored admin when it starts, so it is launched only after signIn
        // has finished storing it.
        idleUntil("the admin to be stored") { HomebaseAdmin.app.admin != null }
        val main = launch(MainActivity::class.java).get()
        val tabs = main.supportFragmentManager.visibleFragments().filterIsInstance<MainFragment>().single()
            .view!!.findViewById<BottomNavigationView>(R.id.bottomNavigationMain).menu
        // The menu items are compared by position, so a change in tab order fails this check even
        // if the same tabs are present.
        assertEquals(listOf(R.id.menuBottomNavNotification, R.id.menuBottomNavControl, R.id.menuBottomNavMore),
            (0 until tabs.size()).map { tabs.getItem(it).itemId })
    }
}
