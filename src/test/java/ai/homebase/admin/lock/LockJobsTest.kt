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
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBPillButton
import ai.homebase.admin.tap
import ai.homebase.iot.lock.fragment.LockControlFragmentSchlage
import ai.homebase.iot.lock.fragment.TelmetiaSyncFragment
import ai.homebase.iot.lock.fragment.splitscreen.SchlageDatabaseFragment
import ai.homebase.iot.lock.fragment.splitscreen.SchlageEngageFragment
import android.Manifest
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
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import com.bumptech.glide.request.target.ViewTarget
import org.junit.BeforeClass
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lock jobs of the access tab, against the stand-in server and the stand-in lock. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneRadio::class], instrumentedPackages = ["com.polidea.rxandroidble2"])
class LockJobsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() { StandIn.server }
    }

    @Before
    fun reset() = StandIn.server.reset()

    /** Glide takes its view tag id once per class loader; each test's app sets it again. */
    @After
    fun glide() = ViewTarget::class.java.getDeclaredField("isTagUsedAtLeastOnce").run { isAccessible = true; setBoolean(null, false) }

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
                listOf(R.id.textViewBuildingDeviceName, R.id.textViewBuildingDeviceStatus).any { v.findViewById<TextView>(it)?.text?.contains(text) == true }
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

    /** The lock of unit 101 (dev-schlage-1) in range, with Bluetooth allowed as Android grants it. */
    private fun MainActivity.schlageInRange(): StandInLock {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return StandInLock("0A1B2C3D4E5F6071".toByteArray()).also { PhoneRadio.client = it }
    }

    private fun Fragment.title() = (view!!.findViewById<TextSwitcher>(R.id.textViewLockTitle).currentView as TextView).text.toString()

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

    @Ignore("not yet working against the stand-in (see the issue's note)")
    @Test
    fun `a Schlage lock engages over Bluetooth, a refused command shows its error code, and Retry engages`() {
        val main = signInToMain()
        val lock = main.schlageInRange()
        main.openLock("Unit 101 Door")
        val control = main.shown<LockControlFragmentSchlage>()
        lock.commandReply = byteArrayOf(0x0B, 0x01)
        control.view!!.findViewById<View>(R.id.ivDoor).performClick()
        val sheet = main.shown<SchlageEngageFragment>()
        val pill = sheet.view!!.findViewById<HBPillButton>(R.id.pillErrorCode)
        idleUntil("the error code", 60_000) { pill.visibility == View.VISIBLE }
        val commands = StandIn.server.state.lockSessions.values.flatMap { it.getAsJsonObject("commands").entrySet().map { c -> c.value.asJsonObject } }
        assertEquals("failed", commands.first { it["command"].asString == "engage" }["result"].asString)

        lock.commandReply = byteArrayOf(0x00, 0x00)
        sheet.view!!.findViewById<HBButton>(R.id.buttonRetry).tap()
        idleUntil("the engage recorded", 60_000) { StandIn.server.state.deviceLogs.any { it["device_id"].asString == "dev-schlage-1" && it["command"].asString == "engage" } }
        idleUntil("the success title") { sheet.title() == main.getString(R.string.engage_engage_success_title) }
        assertEquals("Unlocked", device("dev-schlage-1").getAsJsonObject("properties")["bolt_status"].asString)
    }

    @Ignore("not yet working against the stand-in (see the issue's note)")
    @Test
    fun `the sync screen lists the key fobs, and a full database sync marks the lock synced on the server`() {
        val main = signInToMain()
        main.schlageInRange()
        main.openLock("Unit 101 Door")
        main.shown<LockControlFragmentSchlage>().view!!.findViewById<View>(R.id.hbdlSync).performClick()
        val sync = main.shown<TelmetiaSyncFragment>()
        val fobs = sync.view!!.findViewById<RecyclerView>(R.id.rvUserFobs)
        idleUntil("the fobs") { fobs.adapter?.itemCount ?: 0 > 0 }
        sync.view!!.findViewById<HBButton>(R.id.hbButtonStart).tap()
        val sheet = main.shown<SchlageDatabaseFragment>()
        idleUntil("the lock synced", 60_000) { device("dev-schlage-1")["requires_update"].asInt == 0 }
        idleUntil("the success title") { sheet.title() == main.getString(R.string.engage_database_success_title) }
        assertTrue(StandIn.server.state.lockCalls.any { it["path"].asString.endsWith("dev-schlage-1/dbconfig") })
    }
}

/** The phone's Bluetooth radio: RxBleClient.create gives the stand-in lock in range. */
@Implements(RxBleClient::class)
class PhoneRadio {
    companion object {
        var client: RxBleClient? = null

        @JvmStatic @Implementation
        fun create(context: Context): RxBleClient = client ?: error("no lock in range")
    }
}
