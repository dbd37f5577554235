package ai.homebase.admin.lock

import ai.homebase.admin.R
import ai.homebase.admin.StandIn
import ai.homebase.admin.idleUntil
import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.launch
import ai.homebase.admin.signIn
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.admin.visibleFragments
import ai.homebase.iot.lock.fragment.LockControlFragmentBrivo
import ai.homebase.iot.lock.fragment.splitscreen.BrivoEngageFragment
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lock jobs of the access tab, against the stand-in server and the stand-in lock. */
@RunWith(RobolectricTestRunner::class)
class LockJobsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() { StandIn.server }
    }

    @Before
    fun reset() = StandIn.server.reset()

    private inline fun <reified T : Fragment> MainActivity.shown(): T {
        idleUntil("${T::class.java.simpleName} on screen") { supportFragmentManager.visibleFragments().any { it is T } }
        return supportFragmentManager.visibleFragments().filterIsInstance<T>().last()
    }

    /** Opens the access tab and taps the row that shows [text]. */
    private fun MainActivity.openLock(text: String) {
        findViewById<BottomNavigationView>(R.id.bottomNavigationMain).selectedItemId = R.id.menuBottomNavControl
        lateinit var row: View
        idleUntil("a row showing $text") {
            val list = findViewById<RecyclerView>(R.id.rvDevices)
            list.measure(0, 0); list.layout(0, 0, 1080, 4000)
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { v ->
                v.findViewById<TextView>(R.id.textViewBuildingDeviceName)?.text?.contains(text) == true
            }?.let { row = it } != null
        }
        row.findViewById<View>(R.id.clAccessItemContainer).performClick()
    }

    /** Signs in, then opens the main screen as the app does for a stored signed-in admin. */
    private fun signInToMain(): MainActivity {
        signIn()
        idleUntil("the admin to be stored") { HomebaseAdmin.app.admin != null }
        return launch(MainActivity::class.java).get()
    }

    private fun device(id: String) = StandIn.server.state.device(id)!!

    @Test
    fun `a Brivo lock unlocks from its control screen, and the server records the unlock`() {
        val main = signInToMain()
        main.openLock("Front Door")
        val control = main.shown<LockControlFragmentBrivo>()
        assertEquals("Front Door", control.view!!.findViewById<TextView>(R.id.tvLockName).text)
        control.view!!.findViewById<View>(R.id.ivDoor).performClick()
        val sheet = main.shown<BrivoEngageFragment>()
        idleUntil("the door unlocked") { device("dev-brivo-1").getAsJsonObject("properties")["bolt_status"].asString == "Unlocked" }
        idleUntil("the success text") {
            (sheet.view!!.findViewById<TextSwitcher>(R.id.textViewLockTitle).currentView as TextView).text == main.getString(R.string.open_the_door)
        }
        assertEquals("unlock", StandIn.server.state.deviceLogs.last().get("command").asString)
    }
}
