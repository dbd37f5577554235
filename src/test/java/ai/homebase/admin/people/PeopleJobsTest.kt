/*
 * Drives the People screens, reached from the More tab, against the StandIn server. The tests
 * cover the resident list and its search, a resident's details and edit, staff details and
 * archiving, archived staff and the community filter. The top-level helpers work on any fragment's
 * RecyclerView: rows() lays the list out at a fixed size so that its children exist, listShowing()
 * waits for a row with some text and returns every row's texts, and tapRow() clicks the first such
 * row. Tests change the server's state directly before sign-in, or read it after an action.
 */
package ai.homebase.admin.people

import ai.homebase.admin.StandInTest
import ai.homebase.admin.texts
import ai.homebase.admin.banner
import ai.homebase.admin.screen
import ai.homebase.admin.tab
import ai.homebase.admin.R
import ai.homebase.admin.StandIn
import ai.homebase.admin.idleUntil
import ai.homebase.admin.signInToMain
import ai.homebase.admin.tap
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.admin.ui.main.fragment.MoreFragment
import ai.homebase.admin.ui.people.fragment.ArchivedFragment
import ai.homebase.admin.ui.people.fragment.ArchivedStaffInformationFragment
import ai.homebase.admin.ui.people.fragment.CommunityFilterFragment
import ai.homebase.admin.ui.people.fragment.EditResidentInfoFragment
import ai.homebase.admin.ui.people.fragment.PeopleFragment
import ai.homebase.admin.ui.people.fragment.ResidentFragment
import ai.homebase.admin.ui.people.fragment.ResidentInformationFragment
import ai.homebase.admin.ui.people.fragment.StaffFragment
import ai.homebase.admin.ui.people.fragment.StaffInformationFragment
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBInputLine
import ai.homebase.common.cv.HBPillButton
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.int
import server.obj
import server.str

/** The rows a list shows, laid out as on a phone screen. */
fun RecyclerView.rows(): List<View> {
    // Without an item animator, removed or changed rows are not kept as extra children while an
    // animation runs.
    itemAnimator = null
    // measure(0, 0) passes UNSPECIFIED specs, and the layout at 1080 by 4000 px then binds as many
    // rows as fit that tall screen, so childCount covers them.
    measure(0, 0); layout(0, 0, 1080, 4000)
    return (0 until childCount).map { getChildAt(it) }
}

/** Opens the More tab and taps its row [label] ("People", "Location settings"). */
fun MainActivity.openFromMore(label: String) {
    tab(R.id.menuBottomNavMore)
    screen<MoreFragment>().tapRow(label)
}

/** Waits for the list of [f] to show a row with [text], then returns the list's texts. */
fun Fragment.listShowing(text: String, list: Int = R.id.rvPeople): List<String> {
    val rv = view!!.findViewById<RecyclerView>(list)
    // Passes once any row has a text containing text. On timeout, the rows' texts are added to the
    // message to show what the list held instead.
    try { idleUntil("a row $text") { rv.rows().any { r -> r.texts().any { text in it } } } }
    catch (e: AssertionError) { throw AssertionError("${e.message}; ${rv.rows().map { it.texts() }}") }
    // Returns the texts of all rows flattened into one list, not only those of the matching row.
    return rv.rows().flatMap { it.texts() }
}

/**
 * Clicks the first row with a text containing text. listShowing has already waited for such a row,
 * so first() finds it unless the list changes in between.
 */
fun Fragment.tapRow(text: String, list: Int = R.id.rvPeople) {
    listShowing(text, list)
    view!!.findViewById<RecyclerView>(list).rows().first { r -> r.texts().any { text in it } }.performClick()
}

/** People (More → People): residents, staff and archived staff, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PeopleJobsTest : StandInTest() {
    /**
     * A getter, so each use reads StandIn.server.state afresh.
     */
    private val state get() = StandIn.server.state

    private fun openPeople(): MainActivity = signInToMain().also { it.openFromMore("People") }

    /**
     * Submit is false: only the query text changes, with no submit.
     */
    private fun Fragment.search(text: String) = view!!.findViewById<SearchView>(R.id.searchView).setQuery(text, false)

    /**
     * Selects the People tab whose label equals name; first() throws if no tab has that label.
     */
    private fun MainActivity.tab(name: String) {
        val tabs = screen<PeopleFragment>().view!!.findViewById<TabLayout>(R.id.tabLayout)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == name }.select()
    }

    @Test
    fun `residents list shows the admin's residents, and search narrows it`() {
        val main = openPeople()
        val residents = main.screen<ResidentFragment>()
        // 4 residents is the list's count row; the other rows carry names and emails.
        val all = residents.listShowing("4 residents")
        assertTrue(all.containsAll(listOf("Riley Resident", "Casey Loft", "jordan@resident.test")))
        residents.search("roommate")
        // listShowing("resident") matches the count row, so the wait reruns until that row reads 1
        // residents.
        idleUntil("the search to narrow the list") { residents.listShowing("resident").contains("1 residents") }
        val found = residents.listShowing("Sam")
        assertTrue(found.toString(), found.containsAll(listOf("Sam Roommate", "sam@resident.test")) && "Riley Resident" !in found)
    }

    @Test
    fun `a search that matches nobody shows the empty row`() {
        val residents = openPeople().screen<ResidentFragment>()
        residents.listShowing("4 residents")
        residents.search("nobody-here")
        // The empty row is then the list's only text; no count row remains.
        assertEquals(listOf("No results found"), residents.listShowing("No results found"))
    }

    @Test
    fun `a resident's details show the profile and the current stay from the server`() {
        val main = openPeople()
        main.screen<ResidentFragment>().tapRow("Riley Resident")
        val details = main.screen<ResidentInformationFragment>().view!!
        // Waits for the current-stay section to become visible before reading the page's texts.
        idleUntil("the current stay") { details.findViewById<View>(R.id.clCurrentStayWrapper).visibility == View.VISIBLE }
        val texts = details.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Riley Resident", "riley@resident.test")))
        assertTrue(texts.toString(), details.findViewById<TextView>(R.id.tvUnitBuilding).text.contains("Maple Court"))
        assertTrue(texts.toString(), details.findViewById<TextView>(R.id.tvRoommates).text.contains("Sam"))
    }

    /**
     * Opens Riley's details, clicks inside the Edit pill, sets the first name to first and the
     * last name to Renamed, and taps Save. It returns the edit screen without waiting for the
     * result.
     */
    private fun MainActivity.editRiley(first: String): EditResidentInfoFragment {
        screen<ResidentFragment>().tapRow("Riley Resident")
        screen<ResidentInformationFragment>().view!!.findViewById<HBPillButton>(R.id.pillEdit)
            .findViewById<ConstraintLayout>(R.id.clParent).performClick()
        val edit = screen<EditResidentInfoFragment>()
        edit.view!!.findViewById<HBInputLine>(R.id.inputFirstName).setInputText(first)
        edit.view!!.findViewById<HBInputLine>(R.id.inputLastName).setInputText("Renamed")
        edit.view!!.findViewById<HBButton>(R.id.buttonSave).tap()
        return edit
    }

    @Test
    fun `editing a resident saves on the server and the refreshed list shows the new name`() {
        val main = openPeople()
        main.editRiley("Rae")
        idleUntil("the banner") { main.banner() == "User updated" }
        val residents = main.screen<ResidentFragment>()
        assertTrue(residents.listShowing("Rae Renamed").contains("riley@resident.test"))
        // 1001 is Riley's record, as the email check shows.
        val riley = state.resident(1001)!!
        assertEquals(listOf("Rae", "Renamed", "riley@resident.test"), listOf(riley.str("first_name"), riley.str("last_name"), riley.str("email")))
    }

    @Test
    fun `an empty first name is refused and shows the app's message`() {
        val main = openPeople()
        val edit = main.editRiley("")
        idleUntil("the error banner") { main.banner() == "Unable to update the user. Please try again later." }
        // A failed save leaves the edit screen open.
        assertTrue(edit.isVisible)
        // The server keeps the old first name.
        assertEquals("Riley", state.resident(1001)!!.str("first_name"))
    }

    @Test
    fun `staff details, then a super admin archives the member`() {
        val main = openPeople()
        main.tab("Staff")
        val staff = main.screen<StaffFragment>()
        assertTrue(staff.listShowing("3 staff members").containsAll(listOf("Morgan Maintenance", "Taylor Leasing")))
        staff.tapRow("Morgan Maintenance")
        val details = main.screen<StaffInformationFragment>().view!!
        assertTrue(details.texts().containsAll(listOf("Morgan Maintenance", "morgan@staff.test", "Archive staff member")))
        details.findViewById<View>(R.id.itemArchive).performClick()
        // The confirmation is the most recent dialog Robolectric recorded.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(confirm.findViewById<TextView>(android.R.id.message).text.contains("archive Morgan Maintenance"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("the server to archive Morgan") { state.staffMember(11)!!.str("archived_at") != null }
        // archived_by holds 10, the id of the account whose super_admin flag the next test
        // removes.
        assertEquals(10, state.staffMember(11)!!.int("archived_by"))
        // The count row must drop from 3 to 2 staff members.
        idleUntil("the staff list without Morgan") { staff.listShowing("staff members").contains("2 staff members") }
        assertTrue(main.screen<PeopleFragment>().isVisible)
        main.tab("Archived")
        // The archived list now holds Morgan beside the member who was archived before.
        assertTrue(main.screen<ArchivedFragment>().listShowing("Morgan Maintenance").contains("Drew Former"))
    }

    @Test
    fun `an admin who is not a super admin is not offered the archive`() {
        // super_admin is removed before sign-in, so the session starts as a plain admin.
        state.account(10)!!.obj("user").remove("super_admin")
        val main = openPeople()
        main.tab("Staff")
        main.screen<StaffFragment>().tapRow("Morgan Maintenance")
        val texts = main.screen<StaffInformationFragment>().view!!.texts()
        assertTrue(texts.toString(), "morgan@staff.test" in texts && "Archive staff member" !in texts)
    }

    @Test
    fun `archived staff show who archived them and when`() {
        val main = openPeople()
        main.tab("Archived")
        main.screen<ArchivedFragment>().tapRow("Drew Former")
        val details = main.screen<ArchivedStaffInformationFragment>()
        // The details screen must be added under its TAG.
        assertEquals(ArchivedStaffInformationFragment.TAG, details.tag)
        assertEquals("Archived on Oct 01, 2026 by Avery Admin", details.view!!.findViewById<TextView>(R.id.tvArchivedByMessage).text)
        assertTrue(details.view!!.texts().contains("drew@staff.test"))
    }

    @Test
    fun `the community filter narrows residents and staff to one building`() {
        val main = openPeople()
        val residents = main.screen<ResidentFragment>()
        residents.listShowing("4 residents")
        residents.view!!.findViewById<HBPillButton>(R.id.pillFilter).findViewById<ConstraintLayout>(R.id.clParent).performClick()
        // The filter screen's list is R.id.rv, not the default rvPeople.
        main.screen<CommunityFilterFragment>().tapRow("Cedar Lofts", R.id.rv)
        main.onBackPressed()
        idleUntil("the filtered residents") { residents.isVisible && residents.listShowing("resident").contains("1 residents") }
        assertTrue(residents.listShowing("Casey Loft").contains("Casey Loft"))
        assertEquals("Cedar Lofts", residents.view!!.findViewById<HBPillButton>(R.id.pillFilter).getText())
        main.tab("Staff")
        val staff = main.screen<StaffFragment>()
        idleUntil("the filtered staff") { staff.listShowing("staff members").contains("2 staff members") }
        assertTrue(staff.listShowing("Taylor Leasing").contains("Avery Admin"))
        // firstOrNull gives null only when no text mentions Morgan, so Morgan must not be among
        // Cedar Lofts' staff.
        assertNull(staff.listShowing("Taylor").firstOrNull { "Morgan" in it })
    }
}
