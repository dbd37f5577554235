/*
 * Gson model for a room hub reply, holding the single Hub under "hub".
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Hub
import com.google.gson.annotations.SerializedName

data class GetRoomHubResponse(
    @SerializedName("hub") val hub: Hub
) : BaseResponse()
