/*
 * Wraps a ThermostatProperties object as a Device that the climate interface can read and change.
 * Each setter writes straight into the shared properties instance, and each getter reads from it,
 * so any other holder of the same properties sees the changes. Parceling stores only the
 * properties, and CREATOR rebuilds a new Thermostat around properties read back in the same order.
 */
package ai.homebase.common.model

import ai.homebase.common.enums.ClimateFanSpeed
import ai.homebase.common.enums.ClimateMode

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Thermostat(
    @SerializedName("properties")
    val properties: ThermostatProperties
) : Device(), IClimateModel {

    override fun setHeat(heatTemperature: Int) {
        properties.heatTemperature = heatTemperature
    }

    override fun setCool(coolTemperature: Int) {
        properties.coolTemperature = coolTemperature
    }

    override fun setMode(mode: ClimateMode) {
        properties.mode = mode
    }

    override fun setFan(fanSpeed: ClimateFanSpeed) {
        properties.fan = fanSpeed
    }

    override fun getUnits() = properties.units

    /**
     * A null mode is reported as ClimateMode.UNKNOWN, so callers never get null here.
     */
    override fun getMode() = properties.mode ?: ClimateMode.UNKNOWN

    override fun getFanSpeed(): ClimateFanSpeed? {
        return null
    }

    override fun getTemperature() = properties.temperature

    override fun getHumidity(): Int? {
        return null
    }

    override fun getHeatTemperatureGoal() = properties.heatTemperature

    override fun getCoolTemperatureGoal() = properties.coolTemperature

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        properties.writeToParcel(parcel, 0)
    }

    companion object {
        /**
         * These limits can be read anywhere but can be reassigned only inside this class.
         */
        var MIN_TEMPERATURE = 55
            private set

        var MAX_TEMPERATURE = 85
            private set

        @JvmField
        val CREATOR = object : Parcelable.Creator<Thermostat> {
            override fun createFromParcel(parcel: Parcel): Thermostat {
                return Thermostat(
                    properties = ThermostatProperties.CREATOR.createFromParcel(parcel)!!
                )
            }

            override fun newArray(size: Int): Array<Thermostat?> {
                return arrayOfNulls(size)
            }
        }
    }
}
