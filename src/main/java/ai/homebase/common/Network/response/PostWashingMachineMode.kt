/*
 * Gson-mapped reply to a washing machine mode request: an id plus the "message" JSON object, which
 * Gson fills as a WasherModule.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.WasherModule

import com.google.gson.annotations.SerializedName

data class PostWashingMachineMode(
        @SerializedName("id") val id: String,
        @SerializedName("message") val message: WasherModule
) : BaseResponse()
