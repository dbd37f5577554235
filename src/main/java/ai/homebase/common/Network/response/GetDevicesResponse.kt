/*
 * Gson model for a device listing reply, holding the single Hub object under "hub".
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Hub
import com.google.gson.annotations.SerializedName

data class GetDevicesResponse(
    @SerializedName("hub") val hub: Hub
) : BaseResponse()
