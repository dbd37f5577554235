/*
 * Temperature and door state filled by Gson through the serialized names. Outside code can set
 * only targetTemperature, units and doorStatus, and isFahrenheit compares units with the
 * Fahrenheit unit.
 */
package ai.homebase.common.model

import ai.homebase.common.enums.ClimateUnit

import com.google.gson.annotations.SerializedName

open class RefrigeratorModule {
    @SerializedName("target_temperature")
    var targetTemperature = 0

    @SerializedName("max_temperature")
    var maxTemperature = 0
        private set

    @SerializedName("min_temperature")
    var minTemperature = 0
        private set

    /**
     * Reading units or isFahrenheit throws if Gson or a caller has not assigned units.
     */
    @SerializedName("unit")
    lateinit var units: ClimateUnit

    @SerializedName("recommended_temperature")
    var recommendedTemperature = 0
        private set

    @SerializedName("door_status")
    lateinit var doorStatus: String

    val isFahrenheit: Boolean
        get() = units == ClimateUnit.Fahrenheit
}
