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
    fun getHeatTemperatureGoal(): Int

    /**
     * The temperature that the thermostat is set to cool to
     */
    fun getCoolTemperatureGoal(): Int

    /**
     * The reported current temperature
     */
    fun getTemperature(): Int

    /**
     * The current thermostat mode
     */
    fun getMode(): ClimateMode
    fun setMode(mode: ClimateMode)


    /**
     * The reported humidity
     */
    fun getHumidity(): Int?


    fun getUnits(): ClimateUnit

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
    fun getFanSpeed(): ClimateFanSpeed?
    /**
     * Updates the thermostat's fan speed
     */
    fun setFan(
        fanSpeed: ClimateFanSpeed
    )

}
