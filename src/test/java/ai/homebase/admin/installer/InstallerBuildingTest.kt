package ai.homebase.admin.installer

import ai.homebase.admin.StandInTest
import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.idleUntil
import ai.homebase.admin.people.listShowing
import ai.homebase.admin.people.rows
import ai.homebase.admin.screen
import ai.homebase.admin.signInToMain
import ai.homebase.admin.signin.tapText
import ai.homebase.admin.texts
import ai.homebase.admin.ui.account.AccountFragmentBuildings
import ai.homebase.common.cv.HBPillButton
import ai.homebase.installer.ui.unit.fragment.UnitListFragment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The installer's list of units and spaces and its building switch. In a class of its own: common's AdminService
 * keeps the preferences of the first application it sees, and Robolectric makes a new application for each test
 * of a class (a process has one). */
@RunWith(RobolectricTestRunner::class)
class InstallerBuildingTest : StandInTest() {
    @Test
    fun `the installer lists the building's units and spaces, and the pill switches building`() {
        val main = signInToMain()
        val units = main.openInstaller()
        assertEquals(listOf("Maple Court", "101", "102", "Main Entrance"), units.listShowing("Main Entrance", R.id.rvRooms))
        units.view!!.findViewById<HBPillButton>(R.id.pillFilter).findViewById<View>(R.id.clParent).performClick()
        main.screen<AccountFragmentBuildings>().view!!.findViewById<RecyclerView>(R.id.rvAdminBuildings).let { list ->
            idleUntil("the buildings") { list.rows().any { "Cedar Lofts" in it.texts() } }
            list.rows().first { "Cedar Lofts" in it.texts() }.tapText("Cedar Lofts")
        }
        val cedar = main.screen<UnitListFragment>()
        assertEquals(listOf("Cedar Lofts", "3A", "Lobby"), cedar.listShowing("Lobby", R.id.rvRooms))
        assertEquals(200, HomebaseAdmin.app.adminPreferences.currentBuilding)
    }
}
