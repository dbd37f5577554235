/*
 * Drives LightControlFragment inside MainActivity against the lights on StandIn.server. The first
 * test toggles a light's power from its button and renames it through DeviceRenameDialogFragment.
 * The second drags across the colour wheel and the brightness slider with drag() and checks what
 * reaches the server. Each step waits with idleUntil for the screen, then reads serverProps or
 * serverDevice for the stored values.
 */
package ai.homebase.iot.screens

import ai.homebase.admin.StandInTest
import ai.homebase.admin.idleUntil
import ai.homebase.admin.signInToMain
import ai.homebase.iot.R
import ai.homebase.iot.cv.DeviceButton
import ai.homebase.iot.light.DeviceRenameDialogFragment
import ai.homebase.iot.light.LightControlFragment
import ai.homebase.common.model.Light
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.flask.colorpicker.ColorPickerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.min

/** The light screens opened in MainActivity with the stand-in server's lights. */
@RunWith(RobolectricTestRunner::class)
class LightScreenTest : StandInTest() {
    @Test
    fun `a light turns on and off and is renamed`() {
        val screen = signInToMain().open(LightControlFragment.newInstance(fetch("dev-light-1")), LightControlFragment.TAG)
        val status = screen.v<TextView>(R.id.tvDeviceStatus)
        assertEquals("Living Room Light", screen.v<TextView>(R.id.tvDeviceName).text)
        assertEquals("Off", status.text)

        // The light button toggles power; when on, the status adds the light's 80% intensity.
        screen.v<DeviceButton>(R.id.ivLight).performClick()
        idleUntil("the light on") { status.text == "On · 80%" }
        assertEquals(1, serverProps("dev-light-1")["power"].asInt)
        screen.v<DeviceButton>(R.id.ivLight).performClick()
        idleUntil("the light off") { status.text == "Off" }
        assertEquals(0, serverProps("dev-light-1")["power"].asInt)

        screen.v<View>(R.id.hbdlRenameDevice).performClick()
        val dialog = screen.child<DeviceRenameDialogFragment>(DeviceRenameDialogFragment.TAG)
        dialog.v<EditText>(R.id.etNewDeviceName).setText("Reading Lamp")
        dialog.v<Button>(R.id.buttonSave).performClick()
        // Waits until the name shows and the dialog has closed. The new name is stored on the
        // device record itself, not in its properties.
        idleUntil("the new name") { screen.v<TextView>(R.id.tvDeviceName).text == "Reading Lamp" && !dialog.isAdded }
        assertEquals("Reading Lamp", serverDevice("dev-light-1")["name"].asString)
    }

    @Test
    fun `a colour light takes a colour from the wheel and its brightness from the slider`() {
        val main = signInToMain()
        // The fetched Light is kept so its properties can be polled later, because the screen
        // writes the server's answer into this same object.
        val light = fetch<Light>("dev-light-2")
        val screen = main.open(LightControlFragment.newInstance(light), LightControlFragment.TAG)
        val status = screen.v<TextView>(R.id.tvDeviceStatus)
        assertEquals("On · 60%", status.text)

        // From the wheel's centre out past its rim on the right: red at full saturation.
        val wheel = screen.v<ColorPickerView>(R.id.pickerLightControl)
        idleUntil("the wheel laid out") { wheel.width > 0 && wheel.height > 0 }
        // The drag runs horizontally from the centre to the right by 0.49 of the smaller side,
        // which lands at hue 0.
        wheel.drag(wheel.width / 2f, wheel.width / 2f + min(wheel.width, wheel.height) * 0.49f)
        idleUntil("the colour sent") { serverProps("dev-light-2")["hue"].asInt == 0 }
        idleUntil("the answer taken") { light.properties.hue == 0 }   // a pick still in flight drops the next
        // Saturation is stored as a float, and it is 1 at the rim.
        assertEquals(1f, serverProps("dev-light-2")["saturation"].asFloat)

        val slider = screen.v<SeekBar>(R.id.sbLightIntensity)
        idleUntil("the slider at 60%") { slider.progress == 60 && slider.width > 0 }
        // Maps a percentage to an x inside the slider's padding. With width 200 and padding 10 on
        // each side, x(60) = 10 + 180 × 0.6 = 118.
        val x = { p: Int -> slider.paddingLeft + (slider.width - slider.paddingLeft - slider.paddingRight) * p / 100f }
        slider.drag(x(60), x(30))
        // A drag lands near 30 but not exactly on it, so the value sent is read back and checked
        // within 2.
        idleUntil("the brightness sent") { serverProps("dev-light-2")["intensity"].asInt != 60 }
        val intensity = serverProps("dev-light-2")["intensity"].asInt
        assertEquals(30.0, intensity.toDouble(), 2.0)
        idleUntil("the new brightness shown") { status.text == "On · $intensity%" }
        // Changing the brightness leaves the stored hue at 0.
        assertEquals(0, serverProps("dev-light-2")["hue"].asInt)
    }
}
