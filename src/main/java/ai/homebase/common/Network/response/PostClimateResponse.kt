/*
 * Reads a climate reply: the JSON "id" string plus the "message" object, parsed as a
 * ClimateModeMessage.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import com.google.gson.annotations.SerializedName

data class PostClimateResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("message")
    val message: ClimateModeMessage
) : BaseResponse()
