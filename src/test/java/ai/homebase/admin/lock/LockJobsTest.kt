/*
 * UI tests for the lock screens of the access tab. openLock finds a device row by name or status
 * and opens its control screen. schlageInRange grants location and puts a StandInLock on
 * PhoneRadio.client, which the PhoneRadio shadow hands out in place of RxBleClient.create. The
 * tests tap through engage, sync, support and log screens and check StandIn.server.state for bolt
 * status, lock sessions, lock calls and update flags. Because IN_RANGE on AlDeviceSearchUtility is
 * shared static state, the @After method clears it after every test.
 */
package ai.homebase.admin.lock

import ai.homebase.admin.R
import ai.homebase.admin.StandIn
import ai.homebase.admin.StandInTest
import ai.homebase.admin.idleUntil
import ai.homebase.admin.screen
import ai.homebase.admin.tab
import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.launch
import ai.homebase.admin.signIn
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.admin.visibleFragments
import ai.homebase.iot.lock.fragment.LockControlFragmentBrivo
import ai.homebase.iot.lock.fragment.splitscreen.BrivoEngageFragment
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBPillButton
import ai.homebase.admin.tap
import ai.homebase.iot.lock.fragment.LockControlFragmentSchlage
import ai.homebase.iot.lock.fragment.TelmetiaSyncFragment
import ai.homebase.iot.lock.fragment.splitscreen.SchlageDatabaseFragment
import ai.homebase.iot.lock.fragment.splitscreen.SchlageEngageFragment
import ai.homebase.admin.people.listShowing
import ai.homebase.admin.people.rows
import ai.homebase.admin.shownText
import ai.homebase.common.model.Lock
import ai.homebase.common.ui.iot.DeviceLogFragment
import ai.homebase.iot.lock.fragment.splitscreen.LockSupportMenuFragment
import android.Manifest
import android.app.AlertDialog
import android.content.ClipboardManager
import android.util.Base64
import com.telmetia.accesssdk.actions.AlDeviceSearchUtility
import com.telmetia.accesssdk.models.AlDevice
import io.intercom.android.sdk.Intercom
import org.robolectric.shadows.ShadowAlertDialog
import android.content.Context
import android.view.View
import com.polidea.rxandroidble2.RxBleClient
import lock.StandInLock
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lock jobs of the access tab, against the stand-in server, the stand-in lock and the lock maker's SDK stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneRadio::class], instrumentedPackages = ["com.polidea.rxandroidble2"])
class LockJobsTest : StandInTest() {
    /**
     * IN_RANGE is static and survives between tests; the credential test fills it, so it is
     * cleared after each test.
     */
    @After
    fun outOfRange() = AlDeviceSearchUtility.IN_RANGE.clear()

    /** Opens the access tab and taps the row that shows [text]. */
    private fun MainActivity.openLock(text: String) {
        tab(R.id.menuBottomNavControl)
        // The row is captured inside the wait, because rows exist only once the device list has
        // loaded.
        lateinit var row: View
        idleUntil("a row showing $text") {
            // A row matches if either its name or its status text contains the wanted text.
            findViewById<RecyclerView>(R.id.rvDevices).rows().firstOrNull { v ->
                listOf(R.id.textViewBuildingDeviceName, R.id.textViewBuildingDeviceStatus).any { v.findViewById<TextView>(it)?.text?.contains(text) == true }
            }?.let { row = it } != null
        }
        // The click goes to the row's container view, the part that opens the lock.
        row.findViewById<View>(R.id.clAccessItemContainer).performClick()
    }

    /** Signs in, then opens the main screen as the app does for a stored signed-in admin. */
    private fun signInToMain(): MainActivity {
        // MainActivity opens the main screen only for a stored admin, so the launch waits until
        // signIn has stored one.
        signIn()
        idleUntil("the admin to be stored") { HomebaseAdmin.app.admin != null }
        return launch(MainActivity::class.java).get()
    }

    /** The lock of unit 101 (dev-schlage-1) in range, with Bluetooth allowed as Android grants it. */
    private fun MainActivity.schlageInRange(): StandInLock {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Only fine location is granted; the same StandInLock is returned so tests can change its
        // reply or radio state afterwards.
        return StandInLock("0A1B2C3D4E5F6071".toByteArray()).also { PhoneRadio.client = it }
    }

    /** Whether the text switcher [id] holds [text]. Robolectric's ShadowViewAnimator keeps its own shown child, while
     * TextSwitcher.setText writes the view ViewSwitcher takes as next, so the child shown can lag: either one counts. */
    private fun Fragment.shows(text: String, id: Int = R.id.textViewLockTitle) =
        view?.findViewById<TextSwitcher>(id)?.let { ts -> (0 until ts.childCount).any { (ts.getChildAt(it) as TextView).text == text } } == true

    /**
     * The !! fails the test at once if the device is missing from the server state.
     */
    private fun device(id: String) = StandIn.server.state.device(id)!!

    @Test
    fun `a Brivo lock unlocks from its control screen, and the server records the unlock`() {
        val main = signInToMain()
        main.openLock("Front Door")
        val control = main.screen<LockControlFragmentBrivo>()
        assertEquals("Front Door", control.view!!.findViewById<TextView>(R.id.tvLockName).text)
        control.view!!.findViewById<View>(R.id.ivDoor).performClick()
        val sheet = main.screen<BrivoEngageFragment>()
        // The unlock is checked on the server's stored bolt status, which changes only when the
        // command reaches it.
        idleUntil("the door unlocked") { device("dev-brivo-1").getAsJsonObject("properties")["bolt_status"].asString == "Unlocked" }
        idleUntil("the success text") {
            sheet.shows(main.getString(R.string.open_the_door))
        }
        // The newest device log entry must be this unlock.
        assertEquals("unlock", StandIn.server.state.deviceLogs.last().get("command").asString)
    }

    @Test
    fun `a Schlage lock engages over Bluetooth, a refused command's error code copies or goes to support, and Retry engages`() {
        val main = signInToMain()
        val lock = main.schlageInRange()
        main.openLock("Unit 101 Door")
        val control = main.screen<LockControlFragmentSchlage>()
        // The reply is set before the door is tapped, so the first engage gets it and the test
        // expects it to fail.
        lock.commandReply = byteArrayOf(0x0B, 0x01)
        control.view!!.findViewById<View>(R.id.ivDoor).performClick()
        val sheet = main.screen<SchlageEngageFragment>()
        val pill = sheet.view!!.findViewById<HBPillButton>(R.id.pillErrorCode)
        // The error pill appears only after the Bluetooth exchange fails, which can take long,
        // hence the 60-second wait.
        idleUntil("the error code", 60_000) { pill.visibility == View.VISIBLE }
        assertEquals("failed", engageResults().single())

        // One engage makes one lock session, and its id is the error code shown.
        val sessionId = StandIn.server.state.lockSessions.keys.single()
        // The negative button copies the code, so the clipboard must hold the session id
        // afterwards.
        assertEquals("Error code: $sessionId", errorDialog(pill, AlertDialog.BUTTON_NEGATIVE))
        assertEquals(sessionId, (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        // The neutral button hands the same text to the support messenger's composer.
        errorDialog(pill, AlertDialog.BUTTON_NEUTRAL)
        assertEquals("Error code: $sessionId", Intercom.client().composerMessage)

        // With this reply the retry succeeds, and both attempts end up recorded, failed first.
        lock.commandReply = byteArrayOf(0x00, 0x00)
        sheet.view!!.findViewById<HBButton>(R.id.buttonRetry).tap()
        idleUntil("the success title", 60_000) { sheet.shows(main.getString(R.string.engage_engage_success_title)) }
        idleUntil("the engage recorded") { engageResults() == listOf("failed", "success") }
        assertEquals("Unlocked", device("dev-schlage-1").getAsJsonObject("properties")["bolt_status"].asString)
    }

    @Test
    fun `with only another lock in range, the engage sheet says it could not connect`() {
        val main = signInToMain()
        main.schlageInRange()
        // This replaces the in-range lock set just before, so only another lock answers the scan.
        PhoneRadio.client = StandInLock("0C2D3E4F50617283".toByteArray()) // only the Cedar Lofts lobby lock is in range
        main.openLock("Unit 101 Door")
        main.screen<LockControlFragmentSchlage>().view!!.findViewById<View>(R.id.ivDoor).performClick()
        val sheet = main.screen<SchlageEngageFragment>()
        idleUntil("the connection failure", 60_000) { sheet.shows(main.getString(R.string.engage_connect_fail_title)) }
        assertTrue(sheet.shows(main.getString(R.string.engage_connect_fail_message), R.id.textViewLockDescription))
        // No lock-service call is made when the connection fails.
        assertTrue(StandIn.server.state.lockCalls.isEmpty())
    }

    @Test
    fun `with Bluetooth switched off, the engage sheet asks to turn it on`() {
        val main = signInToMain()
        // The lock stays in range, but the radio reports Bluetooth as off.
        main.schlageInRange().radioState = RxBleClient.State.BLUETOOTH_NOT_ENABLED
        main.openLock("Unit 101 Door")
        main.screen<LockControlFragmentSchlage>().view!!.findViewById<View>(R.id.ivDoor).performClick()
        val sheet = main.screen<SchlageEngageFragment>()
        idleUntil("the Bluetooth message", 60_000) { sheet.shows(main.getString(R.string.enable_bluetooth_to_engage), R.id.textViewLockDescription) }
    }

    @Test
    fun `without the location permission, the door asks Android for it and opens no engage sheet`() {
        val main = signInToMain()
        main.openLock("Unit 101 Door")
        main.screen<LockControlFragmentSchlage>().view!!.findViewById<View>(R.id.ivDoor).performClick()
        // Without the permission the tap asks Android for fine location instead of opening the
        // sheet.
        idleUntil("the permission asked") { shadowOf(main).lastRequestedPermission?.requestedPermissions?.contains(Manifest.permission.ACCESS_FINE_LOCATION) == true }
        assertTrue(main.supportFragmentManager.visibleFragments().none { it is SchlageEngageFragment })
    }

    /** What the lock service recorded for each engage command sent, in order. */
    private fun engageResults() = StandIn.server.state.lockSessions.values.flatMap { it.getAsJsonObject("commands").entrySet().map { c -> c.value.asJsonObject } }
        .filter { it["command"].asString == "engage" }.map { it["result"].asString }

    /** Taps the error code pill, then [button] of the dialog it opens; returns the dialog's message. */
    private fun errorDialog(pill: HBPillButton, button: Int): String {
        // The tap goes to the pill's inner clParent view, which opens the dialog.
        pill.findViewById<View>(R.id.clParent).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(button).performClick()
        // The button's action runs before the dialog closes, so waiting for it to close lets the
        // copy or hand-off finish.
        idleUntil("the dialog closed") { !dialog.isShowing }
        // The message is read through the shadow after the dialog has closed.
        return shadowOf(dialog).message.toString()
    }

    @Test
    fun `the sync screen shows the key fobs and the last sync, and a full database sync marks the lock synced on the server`() {
        val main = signInToMain()
        main.schlageInRange()
        main.openLock("Unit 101 Door")
        main.screen<LockControlFragmentSchlage>().view!!.findViewById<View>(R.id.hbdlSync).performClick()
        val sync = main.screen<TelmetiaSyncFragment>()
        // A fob number shows in the row of the resident who holds it.
        assertTrue(sync.listShowing("Riley Resident", R.id.rvUserFobs).contains("#10042"))
        assertTrue(sync.view!!.findViewById<View>(R.id.hblStatus).shownText().contains("Nov 20, 2026"))
        // Start runs a full database sync, as opposed to the update sent by Sync lock.
        sync.view!!.findViewById<HBButton>(R.id.hbButtonStart).tap()
        val sheet = main.screen<SchlageDatabaseFragment>()
        idleUntil("the success title", 60_000) { sheet.shows(main.getString(R.string.engage_database_success_title)) }
        assertEquals(0, device("dev-schlage-1")["requires_update"].asInt)
        // A full sync calls the dbconfig path itself.
        assertTrue(StandIn.server.state.lockCalls.any { it["path"].asString.endsWith("dev-schlage-1/dbconfig") })
    }

    @Test
    fun `Sync lock sends the database update, and the app keeps the lock as up to date`() {
        val main = signInToMain()
        main.schlageInRange()
        main.openLock("Unit 101 Door")
        val control = main.screen<LockControlFragmentSchlage>()
        control.view!!.findViewById<HBButton>(R.id.buttonLockSync).tap()
        val sheet = main.screen<SchlageDatabaseFragment>()
        idleUntil("the success title", 60_000) { sheet.shows(main.getString(R.string.engage_database_success_title)) }
        val paths = StandIn.server.state.lockCalls.map { it["path"].asString }
        // Sync lock sends only the update path and never the full dbconfig call.
        assertTrue(paths.any { it.endsWith("dev-schlage-1/dbconfig/update") } && paths.none { it.endsWith("dev-schlage-1/dbconfig") })
        assertEquals(0, device("dev-schlage-1")["requires_update"].asInt)
        // The app's cached lock must also drop its update flag, not just the server.
        assertEquals(false, (main.getDevice(control.lock) as Lock).updateRequired)
    }

    @Test
    fun `the battery row and the support menu open the battery FAQ, the menu reports a problem to support and checks for updates`() {
        val main = signInToMain()
        main.schlageInRange()
        main.openLock("Unit 101 Door")
        val control = main.screen<LockControlFragmentSchlage>()
        // The FAQ address is taken from the server's configuration, so the test follows whatever
        // it holds.
        val faq = StandIn.server.state.configuration["telmetia_battery_status_faq_url"].asString
        control.view!!.findViewById<View>(R.id.clBattery).performClick()
        assertEquals(faq, shadowOf(main).nextStartedActivity.dataString)

        // The support menu is reopened for each row tapped.
        fun support(row: Int) {
            control.view!!.findViewById<View>(R.id.hbdlSupport).performClick()
            main.screen<LockSupportMenuFragment>().view!!.findViewById<View>(row).performClick()
        }
        support(R.id.hbdlFaq)
        // The FAQ is opened asynchronously from the menu, so the next started activity is polled.
        idleUntil("the FAQ opened") { shadowOf(main).nextStartedActivity?.dataString == faq }
        support(R.id.hbdlReportIssue)
        idleUntil("the support messenger") { Intercom.client().messengerDisplayed }
        support(R.id.hbdlCheckUpdates)
        val sheet = main.screen<SchlageDatabaseFragment>()
        idleUntil("the lock updated", 60_000) { sheet.shows(main.getString(R.string.engage_database_success_title)) }
        assertEquals(0, device("dev-schlage-1")["requires_update"].asInt)
    }

    @Test
    fun `the activity log lists the lock's log from the server`() {
        val main = signInToMain()
        main.openLock("Unit 101 Door")
        main.screen<LockControlFragmentSchlage>().view!!.findViewById<View>(R.id.hbdlActivityLog).performClick()
        val rows = main.screen<DeviceLogFragment>().listShowing("Avery Admin", R.id.recyclerViewDeviceLog)
        // The rows are printed on failure. Only this lock's entries may appear, so a name absent
        // from its log must not show up.
        assertTrue(rows.toString(), rows.contains("engage") && !rows.contains("Riley Resident"))
    }

    @Test
    fun `after sign-in the configuration fetch enrols the phone for a mobile credential, and an engage uses it`() {
        // The flag is set before sign-in so the configuration fetch sees this lock as using a
        // mobile credential.
        device("dev-schlage-1").getAsJsonObject("properties").addProperty("ble_credential", 1)
        val main = signInToMain()
        // The configuration fetch, as when the app starts again for the stored admin.
        HomebaseAdmin.app.retrieveAppConfiguration()
        val prefs = HomebaseAdmin.app.userPreferences
        idleUntil("the credential stored") { prefs.bleCredPayload != null }
        // The stored access info lists just this lock.
        assertEquals(listOf("dev-schlage-1"), prefs.bleCredAccessInfo!!.lockList)
        assertTrue(StandIn.server.state.lockCalls.any { it["path"].asString.endsWith("users/tu-10/mobile-credential-info") })

        shadowOf(main.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The SDK's device search reports this lock, with its serial Base64-encoded, as in range;
        // @After clears it again.
        AlDeviceSearchUtility.IN_RANGE.add(AlDevice("Schlage Control", Base64.encodeToString("0A1B2C3D4E5F6071".toByteArray(), Base64.NO_WRAP)))
        main.openLock("Unit 101 Door")
        main.screen<LockControlFragmentSchlage>().view!!.findViewById<View>(R.id.ivDoor).performClick()
        val sheet = main.screen<SchlageEngageFragment>()
        idleUntil("the success title") { sheet.shows(main.getString(R.string.engage_engage_success_title)) }
        // With the stored credential, the engage succeeds without any call whose path contains
        // message/.
        assertTrue(StandIn.server.state.lockCalls.none { "message/" in it["path"].asString })
    }
}

/** The phone's Bluetooth radio: RxBleClient.create gives the stand-in lock in range. */
@Implements(RxBleClient::class)
class PhoneRadio {
    companion object {
        /**
         * Shared by all tests in the process; each test that scans sets its own lock, and null
         * means no lock is in range.
         */
        var client: RxBleClient? = null

        /**
         * Robolectric calls this in place of RxBleClient.create for classes in the instrumented
         * rxandroidble2 package. With no client set, it throws.
         */
        @JvmStatic @Implementation
        fun create(context: Context): RxBleClient = client ?: error("no lock in range")
    }
}
