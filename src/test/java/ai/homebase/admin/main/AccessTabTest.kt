/*
 * Signs in, opens the control tab and drives BuildingAccessFragment through its device list, its
 * search box, a pull to refresh and a switch to another building. Each step is checked against the
 * text the views show and against the StandIn server's state. The local helpers look the
 * fragment's view up again on every call, so each check reads whichever fragment is shown at that
 * moment. The final searches pass only if the switch made through AccountFragmentBuildings
 * reloaded the device list.
 */
package ai.homebase.admin.main

import ai.homebase.admin.StandInTest
import ai.homebase.admin.idleUntil
import ai.homebase.admin.shownText
import ai.homebase.admin.tab
import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.StandIn
import ai.homebase.admin.signInToMain
import ai.homebase.admin.ui.account.AccountFragmentBuildings
import ai.homebase.admin.ui.main.fragment.BuildingAccessFragment
import ai.homebase.common.cv.HBPillButton
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The access tab (devices, search, pull to refresh) and switching building. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class AccessTabTest : StandInTest() {
    @Test
    fun `access tab lists the building's devices, searches, refreshes and follows a building switch`() {
        val main = signInToMain()
        main.tab(R.id.menuBottomNavControl)
        // The fragment is looked up on each call rather than kept, and the !! fail the test at
        // once if none is shown.
        fun page() = main.shown<BuildingAccessFragment>()!!.view!!
        fun devices() = page().findViewById<RecyclerView>(R.id.rvDevices).shownText()
        fun search(query: String) {
            page().findViewById<SearchView>(R.id.searchView).setQuery(query, false)
            // The condition is true at once, so this wait ends on its first check; it only gives
            // the work started by the new query a turn before the caller reads the list.
            idleUntil("the search") { true }
        }
        idleUntil("Maple Court's devices") { "Front Door" in devices() }
        assertTrue(devices(), "Unit 101 Door" in devices() && "Lobby Door" !in devices())
        assertEquals("Maple Court", page().findViewById<HBPillButton>(R.id.pillFilter).getText())
        // A second server session for user 10 would make this count 2.
        assertEquals(1, StandIn.server.state.sessions.count { it.userId == 10 })

        search("unit 101")
        assertTrue(devices(), "Unit 101 Door" in devices() && "Front Door" !in devices())
        search("no such lock")
        assertEquals("", devices())
        search("")

        // A pull reads the building's devices from the server again.
        StandIn.server.state.devices.first { it["id"].asString == "dev-brivo-1" }.addProperty("name", "Front Gate")
        page().findViewById<SwipeRefreshLayout>(R.id.swipeParent).pull()
        // Front Gate was set only on the server, so it can reach the list only through the reload
        // that the pull starts.
        idleUntil("the renamed lock") { "Front Gate" in devices() }
        search("front")
        assertTrue(devices(), "Front Gate" in devices() && "Front Door" !in devices())
        search("")

        // Switch to the admin's other building.
        page().findViewById<HBPillButton>(R.id.pillFilter).findViewById<View>(R.id.clParent).performClick()
        // Waits for the building picker to show the admin's other building.
        idleUntil("the building list") { main.shown<AccountFragmentBuildings>()?.view?.shownText()?.contains("Cedar Lofts") == true }
        main.shown<AccountFragmentBuildings>()!!.view!!.findViewById<RecyclerView>(R.id.rvAdminBuildings)
            .row("Cedar Lofts").findViewById<View>(R.id.clItemParent).performClick()
        // Both halves are needed: the picker must have closed, and the list must already hold the
        // other building's Lobby Door.
        idleUntil("Cedar Lofts' devices") { main.shown<AccountFragmentBuildings>() == null && "Lobby Door" in devices() }
        assertFalse(devices(), "Front Gate" in devices())
        assertEquals("Cedar Lofts", page().findViewById<HBPillButton>(R.id.pillFilter).getText())
        // The switch must reach both the saved preference and the admin object, and each must hold
        // building id 200.
        assertEquals(200, HomebaseAdmin.app.userPreferences.currentBuilding)
        assertEquals(200, HomebaseAdmin.app.admin!!.getCurrentBuilding()!!.id)

        // The search now filters the new building's devices.
        search("door")
        assertTrue(devices(), "Lobby Door" in devices() && "Unit 101 Door" !in devices())
        search("lobby")
        assertTrue(devices(), "Lobby Door" in devices())
    }
}
