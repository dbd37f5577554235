/*
 * Runs the dryer, dishwasher and refrigerator control screens inside MainActivity against
 * StandIn.server. Each test signs in, fetches the device through DeviceService with fetch, and
 * opens its fragment with open. It then clicks views and waits with idleUntil until the screen
 * text, the banner or both show the result. serverProps reads the record the server holds, so each
 * step is checked on the server as well as on screen. The dishwasher test also binds the hub's
 * Pusher events and publishes an update, to show a change made away from the screen.
 */
package ai.homebase.iot.screens

import ai.homebase.admin.StandInTest
import ai.homebase.admin.idleUntil
import ai.homebase.admin.banner
import ai.homebase.admin.texts
import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.StandIn
import ai.homebase.admin.signInToMain
import ai.homebase.admin.tap
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.common.cv.HBButton
import ai.homebase.common.model.Device
import ai.homebase.iot.R
import ai.homebase.iot.appliance.fragment.DishwasherControlFragment
import ai.homebase.iot.appliance.fragment.DryerControlFragment
import ai.homebase.iot.appliance.fragment.RefrigeratorControlFragment
import ai.homebase.iot.appliance.split.DishwasherBottomDialog
import ai.homebase.iot.climate.dialog.TemperaturePicker
import ai.homebase.iot.cv.ClimateButton
import ai.homebase.iot.cv.DeviceButton
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import com.pusher.client.connection.ConnectionState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dryer, dishwasher and refrigerator screens opened in MainActivity with the
 * stand-in server's appliances, and a device update pushed to the screen showing that device. */
@RunWith(RobolectricTestRunner::class)
class ApplianceScreenTest : StandInTest() {

    @Test
    fun `a dryer starts and stops its cycle and powers off`() {
        val host = signInToMain()
        // fetch takes its type from newInstance's parameter, so no type argument is written.
        val screen = host.open(DryerControlFragment.newInstance(fetch("dev-dryer-1")), DryerControlFragment.TAG)
        val status = screen.v<TextView>(R.id.textViewDeviceStatus)
        assertEquals("Standby", status.text)

        // The same action button starts the cycle from Standby and, when clicked again, pauses it.
        screen.v<DeviceButton>(R.id.actionButton).performClick()
        // Only the prefix is compared, because the end time that follows depends on the clock.
        idleUntil("the cycle started") { status.text.startsWith("In progress · Ends at") }
        assertEquals("60 minutes remaining", screen.v<TextView>(R.id.textViewDeviceTimeRemaining).text)
        assertEquals("IN_PROGRESS", serverProps("dev-dryer-1")["state"].asString)
        screen.v<DeviceButton>(R.id.actionButton).performClick()
        idleUntil("the cycle stopped") { status.text == "Paused" }
        assertEquals("PAUSED", serverProps("dev-dryer-1")["state"].asString)

        // Powering off shows Offline with the Powered off banner and sets the server's is_on to 0.
        screen.v<View>(R.id.buttonPowerOff).performClick()
        idleUntil("the dryer off") { status.text == "Offline" && host.banner() == "Powered off" }
        assertEquals(0, serverProps("dev-dryer-1")["is_on"].asInt)
    }

    @Test
    fun `a pushed update reaches the dishwasher screen, whose start button only shows how to start it`() {
        val host = signInToMain()
        val screen = host.open(DishwasherControlFragment.newInstance(fetch("dev-dishwasher-1")), DishwasherControlFragment.TAG)
        val status = screen.v<TextView>(R.id.textViewDeviceStatus)
        assertEquals("Standby · Door CLOSE", status.text)
        // Here the action button opens DishwasherBottomDialog instead of sending a command. The
        // sheet is looked up by tag in the activity's fragment manager, not the screen's.
        screen.v<DeviceButton>(R.id.actionButton).performClick()
        var sheet: DishwasherBottomDialog? = null
        idleUntil("the start sheet") { sheet = host.supportFragmentManager.findFragmentByTag(DishwasherBottomDialog.TAG) as DishwasherBottomDialog?; sheet?.view != null }
        sheet!!.v<HBButton>(R.id.buttonAction).tap()
        // Waits until tapping the sheet's button has removed the sheet and the screen is visible
        // again.
        idleUntil("the sheet closed") { !sheet!!.isAdded && screen.isVisible }

        // The dishwasher is started at the machine; the server pushes the change on its hub's channel.
        val app = HomebaseAdmin.app
        // Binding waits for the Pusher client to report CONNECTED, so the subscription is made on
        // an open connection.
        idleUntil("Pusher connected") { app.pusherChannelService.pusher?.connection?.state == ConnectionState.CONNECTED }
        // single() requires the device to list exactly one hub; the trailing callback is left
        // empty.
        app.pusherChannelService.bindHubEvents(app.appConfiguration!!, fetch<Device>("dev-dishwasher-1").hubs!!.single(), app.user!!) {}
        // The event sent next carries only the device id. The new state and the 30 minutes are
        // therefore written into the server record first, where the screen can read them.
        serverProps("dev-dishwasher-1").apply { addProperty("state", "IN_PROGRESS"); addProperty("time_remaining", 30) }
        // publish is retried on each pass until it returns a count above zero, so the test does
        // not go on before the event has gone out on hub-3-updates.
        idleUntil("the hub channel") { StandIn.server.pusher!!.publish("hub-3-updates", "device-state-updated", """{"device_id":"dev-dishwasher-1"}""") > 0 }
        idleUntil("the update shown") { status.text == "In progress" }
        // A time_remaining of 30 shows as 30 minutes in textViewTimer.
        assertEquals("30 minutes remaining", screen.v<TextView>(R.id.textViewTimer).text)
    }

    @Test
    fun `a fridge and its freezer are set to new temperatures, and power saver mode on`() {
        val host = signInToMain()
        val screen = host.open(RefrigeratorControlFragment.newInstance(fetch("dev-fridge-1")), RefrigeratorControlFragment.TAG)
        val fridge = screen.v<ClimateButton>(R.id.buttonFridge)
        assertEquals(listOf("Fridge"), screen.v<View>(R.id.textViewDeviceName).texts())
        // The fridge button starts at the server's 37°F.
        assertEquals(true, fridge.texts().contains("Set to 37°F ›"))

        fridge.performClick()
        val picker = screen.child<DialogFragment>(TemperaturePicker.TAG)
        assertEquals(43 - 33, picker.v<NumberPicker>(R.id.numberPicker).maxValue)   // 43°F down to 33°F
        // With 43°F at index 0, 40°F sits at index 43 - 40 = 3. turnTo also notifies the wheel's
        // listener.
        picker.v<NumberPicker>(R.id.numberPicker).turnTo(43 - 40)
        picker.v<Button>(R.id.buttonSave).performClick()
        idleUntil("the fridge set") { host.banner() == "Fridge set to 40°F" && fridge.texts().contains("Set to 40°F ›") }
        // The server's fridge object now holds 40.
        assertEquals(40, serverProps("dev-fridge-1").getAsJsonObject("fridge")["target_temperature"].asInt)

        // Waits for the first banner to clear, so the next check cannot match it.
        host.bannerGone()
        screen.v<ClimateButton>(R.id.buttonFreezer).performClick()
        // Both pickers use the same tag, so the wait skips the old fridge picker instance and
        // takes the new one once its view exists.
        idleUntil("the freezer picker") { screen.childFragmentManager.findFragmentByTag(TemperaturePicker.TAG).let { it != null && it !== picker && it.view != null } }
        val freezerPicker = screen.childFragmentManager.findFragmentByTag(TemperaturePicker.TAG)!!
        // The freezer wheel starts at 8°F, so -2°F lies at index 8 - (-2) = 10.
        freezerPicker.v<NumberPicker>(R.id.numberPicker).turnTo(8 - (-2))
        freezerPicker.v<Button>(R.id.buttonSave).performClick()
        idleUntil("the freezer set") { host.banner() == "Freezer set to -2°F" }
        assertEquals(-2, serverProps("dev-fridge-1").getAsJsonObject("freezer")["target_temperature"].asInt)

        val saver = screen.v<SwitchCompat>(R.id.switchPowerSaver)
        // The switch starts off because the server's powerSave is false; after the click it is
        // stored as 1.
        assertEquals(false, saver.isChecked)
        host.bannerGone()
        saver.performClick()
        idleUntil("power saver on") { host.banner() == "Power saver mode enabled" }
        assertEquals(1, serverProps("dev-fridge-1")["powerSave"].asInt)
    }
}
