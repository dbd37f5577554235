/*
 * Carries one climate setting: cool and heat temperatures, a mode and a fan speed.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.enums.ClimateFanSpeed
import ai.homebase.common.enums.ClimateMode

import com.google.gson.annotations.SerializedName

/**
 * Gson turns the mode and fan values into ClimateMode and ClimateFanSpeed enum constants.
 */
data class ClimateModeMessage(
    @SerializedName("coolTemperature")
    val coolTemperature: Int,
    @SerializedName("heatTemperature")
    val heatTemperature: Int,
    @SerializedName("mode")
    val mode: ClimateMode,
    @SerializedName("fan")
    val fan: ClimateFanSpeed
)
