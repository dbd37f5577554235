/*
 * Drives the air conditioner's ClimateFragment inside MainActivity against StandIn.server. One
 * test changes the cool goal, the mode, the heat goal and the fan speed through the screen's
 * buttons and picker dialogs, checking the status text and serverProps after each change. pick()
 * finds a dialog by tag, turns its wheel and saves. The other test builds a shortcut in
 * ClimateShortcutSetupFragment's three ViewPager2 steps, returns to the climate screen and taps
 * the shortcut. That tap must write mode, goal and fan to the server and show them.
 */
package ai.homebase.iot.screens

import ai.homebase.admin.StandInTest
import ai.homebase.admin.idleUntil
import ai.homebase.admin.texts
import ai.homebase.admin.signInToMain
import ai.homebase.common.cv.HBButton
import ai.homebase.common.model.Device
import ai.homebase.admin.tap
import ai.homebase.iot.R
import ai.homebase.iot.climate.dialog.TemperaturePicker
import ai.homebase.iot.climate.fragment.ClimateFragment
import ai.homebase.iot.climate.fragment.ClimateShortcutFragment
import ai.homebase.iot.climate.fragment.ClimateShortcutSetupFragment
import ai.homebase.iot.cv.ClimateButton
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The climate screen opened in MainActivity with the stand-in server's air conditioner. */
@RunWith(RobolectricTestRunner::class)
class ClimateScreenTest : StandInTest() {
    /**
     * Waits through child() until the dialog's view exists, then turns the wheel so its listener
     * fires before saving.
     */
    private fun Fragment.pick(tag: String, index: Int) {
        val picker = child<DialogFragment>(tag)
        picker.v<NumberPicker>(R.id.numberPicker).turnTo(index)
        picker.v<Button>(R.id.buttonSave).performClick()
    }

    @Test
    fun `an air conditioner changes mode, goal temperature within its limits and fan speed`() {
        val screen = signInToMain().open(ClimateFragment.newInstance(fetch<Device>("dev-ac-1")), ClimateFragment.TAG)
        val status = screen.v<TextView>(R.id.textViewDeviceStatus)
        // The starting status shows the current 74°F and the cool goal of 72°F.
        assertEquals("Currently 74°F · Cooling to 72°F", status.text)
        assertTrue(screen.v<View>(R.id.hbDeviceLineHumidity).texts().contains("45%"))
        assertTrue(screen.v<View>(R.id.hbDeviceLineFanSpeed).texts().contains("Medium"))

        // Cool goal up to the picker's top, 85°F (index 0).
        screen.v<ClimateButton>(R.id.climateButton).performClick()
        screen.pick(TemperaturePicker.TAG, 0)
        idleUntil("the cool goal") { status.text == "Currently 74°F · Cooling to 85°F" }
        // The server keeps the cool goal under coolTemperature.
        assertEquals(85, serverProps("dev-ac-1")["coolTemperature"].asInt)

        // Switching to heat changes the mode on the server and the status to the heat goal, 68°F,
        // which is held apart from the cool goal.
        screen.v<HBButton>(R.id.buttonHeat).tap()
        idleUntil("heat mode") { status.text == "Currently 74°F · Heating to 68°F" }
        assertEquals("heat", serverProps("dev-ac-1")["mode"].asString)
        // Heat goal down to the picker's bottom, 55°F.
        screen.v<ClimateButton>(R.id.climateButton).performClick()
        // The wheel runs from 85°F at index 0 down to 55°F, so the bottom is index 85 - 55 = 30.
        screen.pick(TemperaturePicker.TAG, 85 - 55)
        idleUntil("the heat goal") { status.text == "Currently 74°F · Heating to 55°F" }
        assertEquals(55, serverProps("dev-ac-1")["heatTemperature"].asInt)

        screen.v<View>(R.id.hbDeviceLineFanSpeed).performClick()
        screen.pick(TemperaturePicker.TAG, 2)    // the fan picker goes by that tag too; Auto, Power, High, ...
        idleUntil("the fan speed") { screen.v<View>(R.id.hbDeviceLineFanSpeed).texts().contains("High") }
        // The fan value is stored in lower case, although the label reads High.
        assertEquals("high", serverProps("dev-ac-1")["fan"].asString)
    }

    @Test
    fun `a shortcut set up in three steps sets mode, goal and fan at a tap`() {
        val main = signInToMain()
        val screen = main.open(ClimateFragment.newInstance(fetch<Device>("dev-ac-1")), ClimateFragment.TAG)
        // With no shortcut saved, the home shortcut is hidden.
        assertEquals(View.GONE, screen.v<View>(R.id.shortcutHome).visibility)

        screen.v<View>(R.id.lineClimateShortcutSetup).performClick()
        var shortcuts: Fragment? = null
        // The shortcut list is added to the activity's fragment manager. The loop keeps looking it
        // up until it is visible.
        idleUntil("the shortcut list") { shortcuts = main.supportFragmentManager.findFragmentByTag(ClimateShortcutFragment.TAG); shortcuts?.isVisible == true }
        shortcuts!!.v<View>(R.id.lineHome).performClick()
        var setup: Fragment? = null
        idleUntil("the setup steps") { setup = main.supportFragmentManager.findFragmentByTag(ClimateShortcutSetupFragment.TAG); setup?.view != null }
        val pages = setup!!.v<ViewPager2>(R.id.vpClimateSetup)
        // The temperature index 74 - 55 = 19 puts 55°F at index 0 of this step's wheel, so it
        // counts up, unlike the climate picker.
        for ((step, index) in listOf(2, 74 - 55, 2).withIndex()) {   // Cool, 74°F, High
            // Each step waits until the pager is on that page and at rest, and until the page
            // fragment, tagged by ViewPager2 as f plus its position, has a view.
            idleUntil("step ${step + 1}") { pages.currentItem == step && pages.scrollState == ViewPager2.SCROLL_STATE_IDLE &&
                setup!!.childFragmentManager.findFragmentByTag("f$step")?.view != null }
            setup!!.childFragmentManager.findFragmentByTag("f$step")!!.v<NumberPicker>(R.id.dataPicker).turnTo(index)
            // Next moves to the following step; after the third, the shortcut list is shown again.
            setup!!.v<TextView>(R.id.tvActionNext).performClick()
        }
        // The list line now describes the shortcut, which includes 74.
        idleUntil("the shortcut described") { shortcuts!!.isVisible && shortcuts!!.v<View>(R.id.lineHome).texts().any { it.contains("74") } }

        // Back leaves the list, and the climate screen then shows the home shortcut.
        main.onBackPressed()
        idleUntil("the climate screen") { screen.isVisible && screen.v<View>(R.id.shortcutHome).visibility == View.VISIBLE }
        screen.v<View>(R.id.shortcutHome).performClick()
        // One tap writes the fan, the cool goal and the mode to the server. The wait polls the
        // record until the fan and the goal are set.
        idleUntil("the shortcut applied") { serverProps("dev-ac-1").let { it["fan"].asString == "high" && it["coolTemperature"].asInt == 74 } }
        assertEquals("cool", serverProps("dev-ac-1")["mode"].asString)
        // The status then reads Set to cool rather than a goal, with the fan line at High.
        idleUntil("the shortcut shown") { screen.v<TextView>(R.id.textViewDeviceStatus).text == "Currently 74°F · Set to cool" &&
            screen.v<View>(R.id.hbDeviceLineFanSpeed).texts().contains("High") }
    }
}
