/*
 * Drives WasherControlFragment inside MainActivity against the washer on StandIn.server. One test
 * starts, pauses and powers off a cycle, checking the status, the banner and the server record
 * after each click. The other follows the remote-control guide and the toolbar help item to the
 * web pages they open. Between steps the test waits for each banner to clear, so each check sees
 * only the newest one.
 */
package ai.homebase.iot.screens

import ai.homebase.admin.StandInTest
import ai.homebase.admin.idleUntil
import ai.homebase.admin.banner
import ai.homebase.admin.signInToMain
import ai.homebase.admin.tap
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.common.cv.HBButton
import ai.homebase.iot.R
import ai.homebase.iot.appliance.LGRemoteBottomFragment
import ai.homebase.iot.appliance.fragment.WasherControlFragment
import ai.homebase.iot.cv.DeviceButton
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The washer screen opened in MainActivity with the stand-in server's washer. */
@RunWith(RobolectricTestRunner::class)
class WasherScreenTest : StandInTest() {
    /**
     * The washer keeps its cycle state inside properties.main, not directly in properties.
     */
    private fun main() = serverProps("dev-washer-1").getAsJsonObject("main")

    @Test
    fun `a washer starts and stops its cycle and powers off`() {
        val host = signInToMain()
        val screen = host.open(WasherControlFragment.newInstance(fetch("dev-washer-1")), WasherControlFragment.TAG)
        val status = screen.v<TextView>(R.id.textViewDeviceStatus)
        assertEquals("Standby", status.text)

        screen.v<DeviceButton>(R.id.actionButton).performClick()
        // The banner names the action, so both the banner and the status must change.
        idleUntil("the cycle started") { status.text.startsWith("In progress") && host.banner() == "Washer cycle started" }
        assertEquals("45 minutes remaining", screen.v<TextView>(R.id.textViewDeviceTimeRemaining).text)
        assertEquals("IN_PROGRESS", main()["state"].asString)

        host.bannerGone()
        screen.v<DeviceButton>(R.id.actionButton).performClick()
        idleUntil("the cycle stopped") { status.text == "Paused" && host.banner() == "Washer cycle stopped" }
        assertEquals("PAUSED", main()["state"].asString)

        host.bannerGone()
        screen.v<View>(R.id.buttonPowerOff).performClick()
        idleUntil("the washer off") { status.text == "Offline" && host.banner() == "Powered off" }
        assertEquals(0, serverProps("dev-washer-1")["is_on"].asInt)
        // Once the washer is off, the power-off button is hidden.
        assertEquals(View.GONE, screen.v<View>(R.id.buttonPowerOff).visibility)
    }

    @Test
    fun `the washer's help opens the LG remote guide and the washer FAQ`() {
        val host = signInToMain()
        val screen = host.open(WasherControlFragment.newInstance(fetch("dev-washer-1")), WasherControlFragment.TAG)

        screen.v<View>(R.id.constraintHowToEnableRemote).performClick()
        var guide: Fragment? = null
        // The guide is a fragment in the activity's manager, found by tag once its view exists.
        idleUntil("the remote guide") { guide = host.supportFragmentManager.findFragmentByTag(LGRemoteBottomFragment.TAG); guide?.view != null }
        guide!!.v<HBButton>(R.id.buttonLearnMore).tap()
        // Learn more starts an activity whose data is the help page. Robolectric's shadow records
        // the intent instead of launching it.
        assertEquals("https://help.example/remote-control", shadowOf(host).nextStartedActivity.dataString)
        guide!!.v<HBButton>(R.id.buttonGotIt).tap()
        // Got it must close the guide and return to the washer screen.
        idleUntil("the guide closed") { !guide!!.isAdded && screen.isVisible }

        // The toolbar's help item, which the washer screen sets.
        idleUntil("the help item") { host.findViewById<View>(R.id.menuDeviceHelp) != null }
        // Clicking the item opens the washer help page, read from the next started activity.
        host.findViewById<View>(R.id.menuDeviceHelp).performClick()
        assertEquals("https://help.example/washer", shadowOf(host).nextStartedActivity.dataString)
    }
}
