package ai.homebase.common.model

import ai.homebase.common.enums.ClimateFanSpeed
import ai.homebase.common.enums.ClimateMode
import ai.homebase.common.enums.ClimateUnit

/**
 * Heat and cool goals are held and set separately through setHeat and setCool. Humidity may be
 * null, so callers must handle a missing reading.
 */
interface IClimateModel {

    /**
     * The temperature that the thermostat is set to heat to
     */
    val heatTemperatureGoal:Int

    /**
     * The temperature that the thermostat is set to cool to
     */
    val coolTemperatureGoal:Int

    /**
     * The reported current temperature
     */
    val temperature:Int

    /**
     * The current thermostat mode
     */
    var mode: ClimateMode


    /**
     * The reported humidity
     */
    val humidity:Int?


    val units: ClimateUnit

    /**
     * Updates the target cool temperature
     */
    fun setCool(
        coolTemperature:Int
    )

    /**
     * Updates the target heat temperature
     */
    fun setHeat(
        heatTemperature:Int
    )

    /**
     * The current fan speed
     */
    val fanSpeed: ClimateFanSpeed
    /**
     * Updates the thermostat's fan speed
     */
    fun setFan(
        fanSpeed: ClimateFanSpeed
    )

}
