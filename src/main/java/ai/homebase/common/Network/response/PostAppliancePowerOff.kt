/*
 * Reads an appliance power-off reply: the JSON "id" string and the "message" object, parsed as
 * AppliancePowerSettings into resposne.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import com.google.gson.annotations.SerializedName

data class PostAppliancePowerOff(
    @SerializedName("id")
    val id: String,
    @SerializedName("message")
    val resposne: AppliancePowerSettings
) : BaseResponse()
