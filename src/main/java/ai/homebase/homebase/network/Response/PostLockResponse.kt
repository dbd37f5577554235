/*
 * Maps a response carrying an id and a Message object from JSON, extending BaseResponse.
 */
package ai.homebase.homebase.network.Response

import ai.homebase.common.Network.util.BaseResponse

import com.google.gson.annotations.SerializedName

data class PostLockResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("message")
    val message: Message
) : BaseResponse()
