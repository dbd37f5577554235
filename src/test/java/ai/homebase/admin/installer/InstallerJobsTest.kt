/*
 * UI tests for installer mode, run against StandIn.server. openInstaller reaches the unit list
 * from the More tab. pickLock and scanFromChoice walk the lock-install wizard up to step 3: the
 * scan in step 2 finds whatever StandInLock is set on PhoneRadio.client, so each install test sets
 * that client first. The tests then drive the screens and check the results in
 * StandIn.server.state (devices, hub_ids, names, logs). They wait with idleUntil wherever the app
 * updates asynchronously.
 */
package ai.homebase.admin.installer

import ai.homebase.admin.StandInTest
import ai.homebase.admin.R
import ai.homebase.admin.StandIn
import ai.homebase.admin.idleUntil
import ai.homebase.admin.people.listShowing
import ai.homebase.admin.people.rows
import ai.homebase.admin.people.tapRow
import ai.homebase.admin.screen
import ai.homebase.admin.tab
import ai.homebase.admin.signInToMain
import ai.homebase.admin.signin.tapText
import ai.homebase.admin.texts
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.admin.ui.main.fragment.MoreFragment
import ai.homebase.installer.ui.unit.fragment.UnitListFragment
import ai.homebase.admin.lock.PhoneRadio
import ai.homebase.admin.tap
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBInputLine
import ai.homebase.installer.ui.install.InstallCompleteFragment
import ai.homebase.installer.ui.install.lock.fragment.TelmetiaInstallStep1Fragment
import ai.homebase.installer.ui.install.lock.fragment.TelmetiaInstallStep2Fragment
import ai.homebase.installer.ui.install.lock.fragment.TelmetiaInstallStep3Fragment
import ai.homebase.installer.ui.unit.fragment.DeviceAssignFragment
import ai.homebase.installer.ui.unit.fragment.UnitInfoFragment
import android.Manifest
import ai.homebase.admin.signin.confirm
import ai.homebase.admin.signin.seeBanner
import ai.homebase.common.ui.iot.DeviceLogFragment
import ai.homebase.installer.ui.device.fragment.DeviceAccessFragment
import ai.homebase.installer.ui.device.fragment.DeviceInfoFragment
import ai.homebase.installer.ui.unit.fragment.DeviceListFragment
import ai.homebase.iot.lock.fragment.splitscreen.SchlageEngageFragment
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.SearchView
import org.junit.Assert.assertFalse
import android.widget.Button
import android.widget.TextView
import lock.StandInLock
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import server.obj
import server.str
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Opens the More tab, unlocks installer mode with ten taps on the version and taps the Installer row. */
fun MainActivity.openInstaller(): UnitListFragment {
    tab(R.id.menuBottomNavMore)
    val version = screen<MoreFragment>().view!!.findViewById<View>(R.id.tvVersion)
    // Exactly ten clicks unlock the mode; each is a separate performClick on the version view.
    repeat(10) { version.performClick() }
    val rows = screen<MoreFragment>().view!!.findViewById<RecyclerView>(R.id.rvInstaller)
    // The Installer row shows up only after the list is rebuilt, so the test waits for it before
    // looking for the row.
    idleUntil("the Installer row") { rows.rows().any { "Installer" in it.texts() } }
    rows.rows().first { "Installer" in it.texts() }.performClick()
    // The fragment type passed to screen is inferred from the return type, UnitListFragment.
    return screen()
}

/** The installer mode's jobs, from the More tab, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneRadio::class], instrumentedPackages = ["com.polidea.rxandroidble2"])
class InstallerJobsTest : StandInTest() {
    @Test
    fun `a search ignores a trailing space, and one that matches no unit says so`() {
        val units = signInToMain().openInstaller()
        // Main Entrance must be on screen before searching, so its later absence shows the search
        // filtered it out.
        units.listShowing("Main Entrance", R.id.rvRooms)
        // A space that a keyboard adds after the words does not count.
        units.view!!.findViewById<SearchView>(R.id.searchView).setQuery("102 ", false)
        // This polls until a pass over the list finds no row containing Main Entrance, while unit
        // 102 is still on screen.
        idleUntil("unit 102 alone") { units.listShowing("102", R.id.rvRooms).none { "Main Entrance" in it } }
        units.view!!.findViewById<SearchView>(R.id.searchView).setQuery("9Z", false)
        // With no match, the list holds a single row carrying the message.
        assertEquals(listOf("No results found"), units.listShowing("No results found", R.id.rvRooms))
    }

    @Test
    fun `a Schlage lock found over Bluetooth is installed in a unit, and the unit then lists it`() {
        val main = signInToMain()
        // Bluetooth scanning here needs fine location; a later test shows the app asks for the
        // permission and opens no engage sheet without it.
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // PhoneRadio.create returns this client, so it must be set before step 2's scan or
        // creating the client fails.
        PhoneRadio.client = StandInLock(byteArrayOf(0x12, 0x34, 0x56, 0x78, 0x9A.toByte(), 0xBC.toByte(), 0xDE.toByte(), 0xF0.toByte()))
        // The first lambda checks the unit's devices before anything is added. The second inspects
        // step 1, where the username arrives asynchronously and is therefore awaited. The password
        // is read only after the username is there.
        val step3 = main.pickLock("123456789ABCDEF0", { unit ->
            assertEquals(listOf("Climate", "Hall Thermostat", "Office AC"), unit.listShowing("Office AC", R.id.rvDevices))
            assertEquals("Hub 2 · Connected", unit.view!!.findViewById<TextView>(R.id.tvDescription).text.toString())
        }) { step1 ->
            idleUntil("the Engage account") { step1.findViewById<HBInputLine>(R.id.inputUsername).getInputText() == "installer@homebase.test" }
            assertEquals("Telmetia-Install-1", step1.findViewById<HBInputLine>(R.id.inputPassword).getInputText())
            step1.findViewById<View>(R.id.buttonOpenEngage).performClick()
            // The click starts an activity rather than showing a screen, so the shadow's
            // nextStartedActivity is how the store link is read.
            assertEquals("market://details?id=com.telmetia.stingray", shadowOf(main).nextStartedActivity.dataString)
        }
        // Passing the texts as the message prints everything on step 3 if the check fails.
        assertTrue(step3.texts().toString(), step3.texts().containsAll(listOf("Control-B", "Avery Admin")))
        step3.tapText("Schlage Control")
        // The lock type tap opens a naming dialog. android.R.id.button1 is its positive button,
        // which accepts the typed name.
        ShadowDialog.getLatestDialog().apply {
            findViewById<HBInputLine>(R.id.ilEditName).setInputText("Unit 102 Door")
            findViewById<Button>(android.R.id.button1).performClick()
        }
        step3.findViewById<HBButton>(R.id.buttonSave).tap()
        val done = main.screen<InstallCompleteFragment>().view!!
        assertTrue(done.texts().toString(), "Your device has been added to 102." in done.texts())
        // single throws unless exactly one server device carries the new name, so a duplicate
        // install would also fail here.
        val lock = StandIn.server.state.devices.single { it.str("name") == "Unit 102 Door" }
        assertEquals("123456789ABCDEF0", lock.obj("serial_number").str("value"))
        // Hub 2 is unit 102's hub, the same value the assign test waits for after adding to 102.
        assertEquals("[2]", lock.getAsJsonArray("hub_ids").toString())
        assertEquals("Schlage Control", lock.obj("properties").str("lock_type"))
        done.tapText("Finish")
        // After Finish, the unit's list starts with a new Locks section above Climate.
        assertEquals(listOf("Locks", "Unit 102 Door", "Climate", "Hall Thermostat", "Office AC"),
            main.screen<UnitInfoFragment>().listShowing("Unit 102 Door", R.id.rvDevices))
    }

    /** Unit 102 → add a device → Telmetia lock → Next → Scan → the lock with [serial]; returns step 3's view.
     * [unitSeen] and [step1Seen] look at the unit's screen and step 1 on the way. */
    private fun MainActivity.pickLock(serial: String, unitSeen: (UnitInfoFragment) -> Unit = {}, step1Seen: (View) -> Unit = {}): View {
        // This opens unit 102 from a freshly opened installer list; scanFromChoice is shared with
        // the Add another path, which starts later in the wizard.
        openInstaller().tapRow("102", R.id.rvRooms)
        val unit = screen<UnitInfoFragment>()
        unitSeen(unit)
        // The assign button leads to the choice of device type, where scanFromChoice begins.
        unit.view!!.findViewById<HBButton>(R.id.buttonAssign).tap()
        return scanFromChoice(serial, step1Seen)
    }

    /** From the choice of device to add: Telmetia lock → Next → Scan → the lock with [serial]; returns step 3's view. */
    private fun MainActivity.scanFromChoice(serial: String, step1Seen: (View) -> Unit = {}): View {
        screen<DeviceAssignFragment>().view!!.tapText("Telmetia lock")
        step1Seen(screen<TelmetiaInstallStep1Fragment>().view!!)
        // Next is an options-menu item of the activity, not a view, so it is clicked through the
        // activity's shadow.
        shadowOf(this).clickMenuItem(R.id.menuNext)
        val step2 = screen<TelmetiaInstallStep2Fragment>()
        step2.view!!.findViewById<HBButton>(R.id.buttonScan).tap()
        // The scan result is tapped by the serial text in its row, which only appears once
        // PhoneRadio.client answers the scan.
        step2.tapRow(serial, R.id.rvScanDevices)
        val step3 = screen<TelmetiaInstallStep3Fragment>().view!!
        // Step 3 fills in the picked lock asynchronously; waiting for the serial keeps callers
        // from tapping Save on an empty form.
        idleUntil("the picked lock") { serial in step3.texts() }
        return step3
    }

    @Test
    fun `after an install, Add another goes back to the choice of device and Back to rooms to the unit list`() {
        val main = signInToMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        PhoneRadio.client = StandInLock(byteArrayOf(0x21, 0x22))
        // Saved without renaming, so the created lock keeps its default name.
        main.pickLock("2122").findViewById<HBButton>(R.id.buttonSave).tap()
        // Add another device lands on DeviceAssignFragment, which is where scanFromChoice starts.
        main.screen<InstallCompleteFragment>().view!!.tapText("Add another device")
        // The radio client is swapped before the second scan, so that scan finds only the second
        // lock.
        PhoneRadio.client = StandInLock(byteArrayOf(0x31, 0x32))
        main.scanFromChoice("3132").findViewById<HBButton>(R.id.buttonSave).tap()
        main.screen<InstallCompleteFragment>().view!!.tapText("Back to rooms")
        main.screen<UnitListFragment>().listShowing("Main Entrance", R.id.rvRooms)
        // Both installs must be on hub 2 with the telmetia-lock label, in the order they were
        // made.
        assertEquals(listOf("2122", "3132"), StandIn.server.state.devices.filter { it.getAsJsonArray("hub_ids").toString() == "[2]" && it.str("label") == "telmetia-lock" }
            .map { it.obj("serial_number").str("value") })
    }

    /** Opens unit [unit] and taps its device [device]. */
    private fun MainActivity.openDevice(unit: String, device: String): DeviceInfoFragment {
        openInstaller().tapRow(unit, R.id.rvRooms)
        screen<UnitInfoFragment>().tapRow(device, R.id.rvDevices)
        return screen()
    }

    /**
     * This throws if the fragment has no view yet; callers use it only on screens already shown.
     */
    private fun Fragment.line(id: Int) = view!!.findViewById<View>(id)

    @Test
    fun `an unassigned device is assigned to a unit, shown, renamed and unassigned`() {
        val main = signInToMain()
        main.openInstaller().tapRow("102", R.id.rvRooms)
        main.screen<UnitInfoFragment>().view!!.findViewById<HBButton>(R.id.buttonAssign).tap()
        // Existing devices lists devices not yet assigned, where Spare Lock is offered.
        main.screen<DeviceAssignFragment>().view!!.tapText("Existing devices")
        main.screen<DeviceListFragment>().tapRow("Spare Lock", R.id.rvDevices)
        val existing = main.screen<DeviceInfoFragment>()
        // An unassigned device shows no Test button.
        assertFalse(existing.line(R.id.buttonTest).isShown)
        existing.view!!.tapText("Assign to 102")
        assertEquals("Are you sure you want to add this device to 102?", confirm())
        // The server's hub_ids change only after the confirmation, so the test polls the server
        // state.
        idleUntil("the device on the unit's hub") { spare().getAsJsonArray("hub_ids").toString() == "[2]" }

        main.screen<UnitInfoFragment>().tapRow("Spare Lock", R.id.rvDevices)
        val info = main.screen<DeviceInfoFragment>()
        // The details load after the screen opens; the serial is the last part to arrive, so the
        // test waits on it.
        idleUntil("the device's details") { "0E3F405162738495" in info.view!!.texts() }
        info.view!!.texts().let { assertTrue(it.toString(), it.containsAll(listOf("102", "Spare Lock", "dev-schlage-spare", "Virtual"))) }
        info.line(R.id.itemDeviceName).performClick()
        ShadowDialog.getLatestDialog().apply {
            findViewById<HBInputLine>(R.id.ilEditName).setInputText("Storage Door")
            findViewById<Button>(android.R.id.button1).performClick()
        }
        idleUntil("the new name shown") { "Storage Door" in info.line(R.id.itemDeviceName).texts() }
        assertEquals("Storage Door", spare().str("name"))

        info.view!!.tapText("Unassign from 102")
        assertEquals("Are you sure you want to remove this device from 102?", confirm())
        // Unassigning leaves hub_ids empty rather than removing the device.
        idleUntil("the device off the hub") { spare().getAsJsonArray("hub_ids").size() == 0 }
        val unit = main.screen<UnitInfoFragment>()
        idleUntil("the unit without it") { unit.view!!.findViewById<RecyclerView>(R.id.rvDevices).rows().none { "Storage Door" in it.texts() } }
    }

    /**
     * The !! makes a missing device fail the test at once instead of a later null check.
     */
    private fun spare() = StandIn.server.state.device("dev-schlage-spare")!!

    @Test
    fun `ticking units in a device's access adds and removes the device on their hubs`() {
        val main = signInToMain()
        // The unit name on the device's screen opens its access list.
        main.openDevice("101", "Living Room Light").view!!.tapText("101")
        val access = main.screen<DeviceAccessFragment>()
        val list = access.view!!.findViewById<RecyclerView>(R.id.rvUnits)
        // Reads the checkbox in the first row whose texts contain the unit name, so a name
        // contained in another row's text would pick whichever comes first.
        fun ticked(unit: String) = list.rows().first { unit in it.texts() }.findViewById<CheckBox>(R.id.checkbox).isChecked
        // The first row is the Unit access heading, followed by the units.
        assertEquals(listOf("Unit access", "101", "102", "Main Entrance"), access.listShowing("Main Entrance", R.id.rvUnits))
        assertTrue(ticked("101")); assertFalse(ticked("102"))
        access.tapRow("102", R.id.rvUnits)
        idleUntil("102 ticked") { ticked("102") }
        // Ticking 102 adds hub 2 next to 101's hub 1; unticking 101 then leaves only [2].
        assertEquals("[1,2]", light().getAsJsonArray("hub_ids").toString())
        access.tapRow("101", R.id.rvUnits)
        idleUntil("101 unticked") { !ticked("101") }
        assertEquals("[2]", light().getAsJsonArray("hub_ids").toString())
        // Going back must refresh the device's access summary, which now names 102.
        main.onBackPressed()
        val info = main.screen<DeviceInfoFragment>()
        idleUntil("the access summary") { "102" in info.line(R.id.itemAccess).texts() }
    }

    private fun light() = StandIn.server.state.device("dev-light-1")!!

    @Test
    fun `a device's log lists its commands, and Test opens a lock's engage sheet`() {
        val main = signInToMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        PhoneRadio.client = StandInLock("0A1B2C3D4E5F6071".toByteArray())
        val info = main.openDevice("101", "Unit 101 Door")
        info.line(R.id.itemDeviceLog).performClick()
        val log = main.screen<DeviceLogFragment>()
        // The log already holds one engage for this lock, which is why the later wait counts two.
        assertTrue(log.listShowing("engage", R.id.recyclerViewDeviceLog).contains("Avery Admin"))
        main.onBackPressed()
        main.screen<DeviceInfoFragment>().line(R.id.buttonTest).performClick()
        main.screen<SchlageEngageFragment>()
        // The Test engage runs over Bluetooth and can take long, hence the 60-second wait. A count
        // of two means exactly one new engage was recorded.
        idleUntil("the engage recorded", 60_000) { StandIn.server.state.deviceLogs.count { it.str("device_id") == "dev-schlage-1" && it.str("command") == "engage" } == 2 }
    }

    @Test
    fun `a device with no test of its own says so`() {
        val main = signInToMain()
        main.openDevice("101", "Living Room Light").line(R.id.buttonTest).performClick()
        // Living Room Light has no test, so the Test button only shows this banner.
        main.seeBanner("The test for this device type has not been implemented")
    }

    @Test
    fun `a lock of a model the lock service doesn't know is not installed`() {
        val main = signInToMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        PhoneRadio.client = StandInLock(byteArrayOf(0x12, 0x34), model = byteArrayOf(0x00, 0x01))
        val step3 = main.pickLock("1234")
        step3.findViewById<HBButton>(R.id.buttonSave).tap()
        // The lock service rejects this model, and the banner carries the type name it reports.
        main.seeBanner("Unsupported lock type: \"NDE\"")
        // The device count stays at 12, so the refused save created nothing.
        assertEquals(12, StandIn.server.state.devices.size)
    }

    @Test
    fun `a lock already installed is not installed again`() {
        val main = signInToMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // This serial belongs to dev-schlage-spare, which is already on the server, as the assign
        // test shows in its details.
        PhoneRadio.client = StandInLock(byteArrayOf(0x0E, 0x3F, 0x40, 0x51, 0x62, 0x73, 0x84.toByte(), 0x95.toByte()))
        val step3 = main.pickLock("0E3F405162738495")
        step3.findViewById<HBButton>(R.id.buttonSave).tap()
        // The server refuses a duplicate serial, and the app shows its generic failure banner.
        main.seeBanner("The lock could not be created.")
        assertEquals(12, StandIn.server.state.devices.size)
    }

    @Test
    fun `an empty name is not taken`() {
        val main = signInToMain()
        val info = main.openDevice("101", "Living Room Light")
        info.line(R.id.itemDeviceName).performClick()
        ShadowDialog.getLatestDialog().apply {
            findViewById<HBInputLine>(R.id.ilEditName).setInputText("")
            findViewById<Button>(android.R.id.button1).performClick()
        }
        // An empty name reaches the server and is refused there, and the banner reports the
        // failure.
        main.seeBanner("The device name could not be updated.")
        // The server keeps the old name after the refusal.
        assertEquals("Living Room Light", light().str("name"))
    }

}
