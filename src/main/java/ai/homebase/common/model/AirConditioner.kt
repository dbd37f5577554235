/*
 * Air conditioner device whose climate state lives in a mutable AirConditionerProperties object.
 * The IClimateModel setters and getters write and read that object directly, so a setter's change
 * shows up in later getters on the same instance. Parcel support delegates entirely to the
 * properties: writeToParcel writes only them, and the Parcel constructor rebuilds them through
 * AirConditionerProperties.CREATOR.
 */
package ai.homebase.common.model

import ai.homebase.common.enums.ClimateFanSpeed
import ai.homebase.common.enums.ClimateMode
import ai.homebase.common.enums.ClimateUnit

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class AirConditioner(@SerializedName("properties") val properties: AirConditionerProperties) : Device(), IClimateModel {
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
    override fun getUnits(): ClimateUnit {
        return properties.units
    }
    override fun getMode(): ClimateMode {
        return properties.mode
    }
    override fun getTemperature(): Int {
        return properties.temperature
    }
    override fun getHeatTemperatureGoal(): Int {
        return properties.heatTemperature
    }
    override fun getCoolTemperatureGoal(): Int {
        return properties.coolTemperature
    }
    override fun getFanSpeed(): ClimateFanSpeed {
        return properties.fan
    }

    /**
     * Humidity may be null, unlike the other readings here.
     */
    override fun getHumidity(): Int? {
        return properties.humidity
    }

    /**
     * Reads back only what writeToParcel wrote, so the two must stay in step.
     */
    constructor(parcel: Parcel) : this (
        AirConditionerProperties.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        properties.writeToParcel(parcel, 0)
    }

    /**
     * Named CREATOR so Android can rebuild AirConditioner instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AirConditioner> {
        override fun createFromParcel(parcel: Parcel): AirConditioner {
            return AirConditioner(parcel)
        }

        override fun newArray(size: Int): Array<AirConditioner?> {
            return arrayOfNulls(size)
        }
    }
}
