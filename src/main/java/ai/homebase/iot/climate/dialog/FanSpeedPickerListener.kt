/*
 * Callback for the fan speed chosen in FanSpeedPicker.
 */
package ai.homebase.iot.climate.dialog

import ai.homebase.common.enums.ClimateFanSpeed

interface FanSpeedPickerListener {
    fun onNewFanSpeedSelected(newSpeed: ClimateFanSpeed)
}
