/*
 * Gson-mapped reply to a refrigerator power saver request: an id plus the power saver state.
 */
package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

data class PostRefrigeratorPowerSaverModeResponse(
    @SerializedName("id") val id: String,
    @SerializedName("message") val message: PowerSaverMessage
)
