/*
 * Gson-mapped reply to a light status request, holding an id and a status message whose power
 * field drives isOn.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse

import com.google.gson.annotations.SerializedName

data class PostLightStatusResponse(
        @SerializedName("id") val id: String,
        @SerializedName("message") val message: LightStatusMessage
) : BaseResponse() {

    fun isOn(): Boolean {
        // Case-sensitive, so "ON" or any other value reads as off.
        return message.power == "on"
    }
}
