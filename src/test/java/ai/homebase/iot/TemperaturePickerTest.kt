/*
 * Opens TemperaturePicker dialogs in a bare FragmentActivity and checks the NumberPicker inside
 * them. open() shows the dialog, then runs pending transactions and main-looper work so its view
 * exists before numberPicker() reads it. The wheel lists degrees from max down to min, one per
 * index, and labels the recommended degree. Saving hands the degree at the current index to the
 * PickerSelectListener; cancelling hands nothing.
 */
package ai.homebase.iot

import ai.homebase.iot.climate.dialog.PickerSelectListener
import ai.homebase.iot.climate.dialog.TemperaturePicker
import android.os.Looper
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The goal-temperature picker of the climate and refrigerator screens: it offers every
 * whole degree between the device's limits, in the device's unit, and hands back the degree picked.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = IotTestApp::class)
class TemperaturePickerTest {

    /**
     * Arguments go to newInstance in this order: current, min, max, recommended, fahrenheit, and
     * the label used in the title.
     */
    private fun open(current: Int, min: Int, max: Int, recommended: Int?, fahrenheit: Boolean): TemperaturePicker {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picker = TemperaturePicker.newInstance(current, min, max, recommended, fahrenheit, "Fridge")
        picker.show(activity.supportFragmentManager, TemperaturePicker.TAG)
        // show() only queues the transaction. Executing it and idling the main looper create the
        // view, without which requireView() throws.
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        return picker
    }

    private fun TemperaturePicker.numberPicker() = requireView().findViewById<NumberPicker>(R.id.numberPicker)

    @Test
    fun offersEachDegreeBetweenTheLimitsInTheDevicesUnit() {
        val picker = open(current = 37, min = 33, max = 46, recommended = 37, fahrenheit = true)
        val wheel = picker.numberPicker()

        // 33 to 46 inclusive is 46 - 33 + 1 = 14 degrees, so the indices run from 0 to 13.
        assertEquals(14, wheel.displayedValues.size)
        assertEquals(13, wheel.maxValue)
        // Index 0 holds the highest degree and the last index the lowest. Each label is the
        // degree, the unit sign and a space, followed by Recommended only on the recommended
        // degree.
        assertEquals("46°F ", wheel.displayedValues.first())
        assertEquals("33°F ", wheel.displayedValues.last())
        // It opens on the current degree, which here is also the recommended one.
        assertEquals("37°F Recommended", wheel.displayedValues[wheel.value])
        // The title is the label given to newInstance followed by " temperature".
        assertEquals("Fridge temperature", picker.requireView().findViewById<TextView>(R.id.textViewTitle).text.toString())

        // With recommended null no label gets the suffix, so each one ends in its trailing space;
        // the unit sign switches to °C.
        val celsius = open(current = 4, min = 1, max = 7, recommended = null, fahrenheit = false).numberPicker()
        assertEquals(listOf("7°C ", "6°C ", "5°C ", "4°C ", "3°C ", "2°C ", "1°C "), celsius.displayedValues.toList())
        // Current 4 opens at index 7 - 4 = 3.
        assertEquals("4°C ", celsius.displayedValues[celsius.value])
    }

    @Test
    fun savingHandsBackTheDegreeAtThePickedPositionAndCancelNothing() {
        val picked = ArrayList<Int>()
        val picker = open(current = 22, min = 16, max = 30, recommended = null, fahrenheit = false)
        picker.addPickerSelectListener(object : PickerSelectListener {
            override fun onTemperatureSelected(temperature: Int) {
                picked += temperature
            }
        })
        val wheel = picker.numberPicker()
        // The wheel opens on the current degree: index 30 - 22 = 8.
        assertEquals(8, wheel.value)

        // The last index, 14, holds the lowest degree.
        wheel.value = wheel.maxValue
        picker.requireView().findViewById<Button>(R.id.buttonSave).performClick()
        // The degree at index 14 is 30 - 14 = 16, and the listener receives it exactly once.
        assertEquals(listOf(16), picked)

        val other = open(current = 22, min = 16, max = 30, recommended = null, fahrenheit = false)
        var cancelled: Int? = null
        other.addPickerSelectListener(object : PickerSelectListener {
            override fun onTemperatureSelected(temperature: Int) {
                cancelled = temperature
            }
        })
        // A second dialog with its own listener is cancelled. That listener is never called, so
        // cancelled stays null.
        other.requireView().findViewById<Button>(R.id.buttonCancel).performClick()
        assertNull(cancelled)
    }
}
