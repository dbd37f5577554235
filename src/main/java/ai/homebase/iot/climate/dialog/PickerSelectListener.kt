/*
 * Callback for the temperature chosen in TemperaturePicker.
 */
package ai.homebase.iot.climate.dialog

interface PickerSelectListener {
    fun onTemperatureSelected(temperature: Int)
}
