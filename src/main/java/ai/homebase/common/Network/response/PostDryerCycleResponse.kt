/*
 * Reads a dryer cycle reply: the JSON "id" string and the "message" object, stored as a
 * DryerCycleResponse in response.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import com.google.gson.annotations.SerializedName

data class PostDryerCycleResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("message")
    val response: DryerCycleResponse
) : BaseResponse()
