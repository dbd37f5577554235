/*
 * UI tests for a building's location settings, checked against StandIn.server.state. openBuilding
 * and openList sign in and open Maple Court's resources or contacts. Both lists are read through
 * titles, which skips the first row and keeps each row's first text. menu taps a row and then an
 * item in the dialog it opens, and fill sets the form fields and saves. The tests drive add, edit,
 * reorder and remove, then wait with idleUntil for both the list and the server to agree.
 */
package ai.homebase.admin.location

import ai.homebase.admin.StandInTest
import ai.homebase.admin.texts
import ai.homebase.admin.banner
import ai.homebase.admin.screen
import ai.homebase.admin.R
import ai.homebase.admin.StandIn
import ai.homebase.admin.idleUntil
import ai.homebase.admin.people.listShowing
import ai.homebase.admin.people.openFromMore
import ai.homebase.admin.people.rows
import ai.homebase.admin.people.tapRow
import ai.homebase.admin.signInToMain
import ai.homebase.admin.tap
import ai.homebase.admin.ui.location.fragment.LocationInfoFragment
import ai.homebase.admin.ui.location.fragment.LocationResourceConfigureFragment
import ai.homebase.admin.ui.location.fragment.LocationSettingFragment
import ai.homebase.admin.ui.location.fragment.LocationSettingListFragment
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBInputLine
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.int
import server.str

/** Location settings (More → Location settings): addresses, resources and contacts, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LocationJobsTest : StandInTest() {
    /**
     * A getter rather than a stored value, so every read sees the current server state.
     */
    private val state get() = StandIn.server.state

    private fun MainActivity.openBuilding(name: String): LocationSettingFragment {
        openFromMore("Location settings")
        screen<LocationSettingListFragment>().tapRow(name)
        return screen()
    }

    /** Maple Court's list of [row] ("Resources" or "Contact information"), once loaded. */
    private fun openList(row: Int = R.id.liResources): Pair<MainActivity, LocationInfoFragment> {
        val main = signInToMain()
        main.openBuilding("Maple Court").view!!.findViewById<View>(row).performClick()
        return main to main.screen()
    }

    private fun LocationInfoFragment.titles(): List<String> {
        val rv = view!!.findViewById<RecyclerView>(R.id.rvResources)
        // The first row is not a resource, so it is dropped. Each remaining row contributes its
        // first text, the title.
        return rv.rows().drop(1).map { it.texts().first() }
    }

    /** Taps the row [title] and then [item] in its menu. */
    private fun LocationInfoFragment.menu(title: String, item: Int) {
        tapRow(title, R.id.rvResources)
        // The row's menu is a dialog, and the item is found in the latest one shown.
        ShadowDialog.getLatestDialog().findViewById<View>(item).performClick()
    }

    /**
     * The server's order for building 100's resources of type 1: titles sorted by their priority
     * field.
     */
    private fun priorities() = state.resources.filter { it.int("building_id") == 100 && it.int("resource_type") == 1 }
        .sortedBy { it.int("priority") }.map { it.str("title") }

    /**
     * Each pair is a field id and the text to type. Save is tapped once at the end.
     */
    private fun LocationResourceConfigureFragment.fill(title: String, vararg more: Pair<Int, String>) {
        view!!.findViewById<HBInputLine>(R.id.hbilTitle).setInputText(title)
        more.forEach { (id, text) -> view!!.findViewById<HBInputLine>(id).setInputText(text) }
        view!!.findViewById<HBButton>(R.id.buttonSave).tap()
    }

    @Test
    fun `a building shows its full address, its resources and its contacts`() {
        val main = signInToMain()
        val building = main.openBuilding("Maple Court")
        assertEquals("100 Maple St, Austin, TX 78701", building.view!!.findViewById<TextView>(R.id.tvAddress).text)
        building.view!!.findViewById<View>(R.id.liResources).performClick()
        val resources = main.screen<LocationInfoFragment>()
        resources.listShowing("Gym", R.id.rvResources)
        assertEquals(listOf("Gym", "Package room"), resources.titles())
        main.onBackPressed()
        // Back returns asynchronously, so the building screen is awaited before tapping Contact
        // information.
        idleUntil("the building screen") { building.isVisible }
        building.view!!.findViewById<View>(R.id.liContact).performClick()
        // Contacts open a new LocationInfoFragment instance; the wait is for an instance other
        // than the resources one.
        idleUntil("the contacts") { main.screen<LocationInfoFragment>() !== resources }
        assertTrue(main.screen<LocationInfoFragment>().listShowing("Leasing office", R.id.rvResources).contains("Weekdays 9-5"))
    }

    @Test
    fun `adding a resource saves it on the server and the list shows it`() {
        val (main, list) = openList()
        list.listShowing("Gym", R.id.rvResources)
        list.view!!.findViewById<HBButton>(R.id.buttonAdd).tap()
        val form = main.screen<LocationResourceConfigureFragment>()
        form.view!!.findViewById<View>(R.id.hbdlType).performClick()
        // The type is picked in a dialog; choosing email decides which link type is stored.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.itemEmail).performClick()
        form.fill("Pool", R.id.hbilDescription to "Heated", R.id.hbilInfo to "pool@maple.test")
        form.view!!.findViewById<HBButton>(R.id.buttonSave).tap() // a second tap while it saves adds nothing
        idleUntil("the banner") { main.banner() == "Resource added" }
        val pool = state.resources.single { it.str("title") == "Pool" }
        assertEquals(listOf(100, 1, 2), listOf(pool.int("building_id"), pool.int("resource_type"), pool.int("link_type")))
        assertEquals("pool@maple.test", pool.str("link"))
        idleUntil("the list to show the new resource") { list.isVisible && list.titles() == listOf("Gym", "Package room", "Pool") }
    }

    @Test
    fun `a resource without a title is refused with the app's message`() {
        val (main, list) = openList()
        list.listShowing("Gym", R.id.rvResources)
        list.view!!.findViewById<HBButton>(R.id.buttonAdd).tap()
        // An empty title goes to the server and is refused there.
        main.screen<LocationResourceConfigureFragment>().fill("", R.id.hbilInfo to "https://maple.test")
        idleUntil("the error banner") { main.banner() == "The resource could not be added. Please try again." }
        assertTrue(main.screen<LocationResourceConfigureFragment>().isVisible)
        // The server still holds 4 resources, so nothing was added.
        assertEquals(4, state.resources.size)
    }

    @Test
    fun `editing a resource saves it on the server and the list shows it`() {
        val (main, list) = openList()
        list.menu("Gym", R.id.itemEdit)
        val form = main.screen<LocationResourceConfigureFragment>()
        // The edit form opens prefilled with the resource's current link.
        assertEquals("https://maple.test/gym", form.view!!.findViewById<HBInputLine>(R.id.hbilInfo).getInputText())
        form.fill("Fitness room")
        idleUntil("the banner") { main.banner() == "Resource updated" }
        assertEquals("Fitness room", state.resource("res-1")!!.str("title"))
        idleUntil("the list to show the new title") { list.isVisible && list.titles() == listOf("Fitness room", "Package room") }
    }

    @Test
    fun `moving resources saves the order, and a move the server refuses is undone`() {
        val (main, list) = openList()
        list.menu("Package room", R.id.itemMoveUp)
        // The list reorders at once, before the server answers, which is why the server order is
        // awaited separately.
        assertEquals(listOf("Package room", "Gym"), list.titles())
        idleUntil("the server order") { priorities() == listOf("Package room", "Gym") }
        // The gym moved to another building on the server, which then refuses this list's order.
        state.resource("res-1")!!.addProperty("building_id", 200)
        list.menu("Gym", R.id.itemMoveUp)
        idleUntil("the error banner") { main.banner() == "The order could not be changed. Please try again." }
        // After the refusal, the list restores the order it had before the move.
        idleUntil("the move up to be undone") { list.titles() == listOf("Package room", "Gym") }
        list.menu("Package room", R.id.itemMoveDown)
        assertEquals(listOf("Gym", "Package room"), list.titles())
        // The building change still stands, so the move down is refused and undone as well.
        idleUntil("the move down to be undone") { list.titles() == listOf("Package room", "Gym") }
        // The priorities are those saved by the first, accepted move: Package room 0, Gym 1.
        assertEquals(listOf(1, 0), listOf("res-1", "res-2").map { state.resource(it)!!.int("priority") })
    }

    @Test
    fun `removing a resource asks first, then drops it from the list and the server`() {
        val (_, list) = openList()
        list.menu("Gym", R.id.itemRemove)
        // The cast gives access to getButton, which picks the positive button.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are you sure you want to remove this item?", confirm.findViewById<TextView>(android.R.id.message).text)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog runs the button's listener on the main looper's next turn.
        idleUntil("the row to go") { list.titles() == listOf("Package room") }
        idleUntil("the server to drop it") { state.resource("res-1") == null }
        // The remaining resource is renumbered to priority 0 once the first is removed.
        assertEquals(0, state.resource("res-2")!!.int("priority"))
        // The row that moved up can be removed in turn.
        list.menu("Package room", R.id.itemRemove)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the list and the server to be empty") { list.titles().isEmpty() && state.resource("res-2") == null }
    }
}
