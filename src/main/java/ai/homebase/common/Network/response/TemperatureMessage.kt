/*
 * Gson-mapped payload carrying a single integer target temperature.
 */
package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

data class TemperatureMessage(
    @SerializedName("targetTemperature") val targetTemperature: Int
)
