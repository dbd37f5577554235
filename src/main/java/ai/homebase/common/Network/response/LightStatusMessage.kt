/*
 * Light power payload kept as the raw JSON "power" string, not as a Boolean.
 */
package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

data class LightStatusMessage(
    @SerializedName("power")
    val power: String
)
