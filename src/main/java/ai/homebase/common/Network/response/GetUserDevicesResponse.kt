/*
 * Holds a devices response in which Gson maps the JSON "hubs" array to a list of Hub models.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Hub
import com.google.gson.annotations.SerializedName

data class GetUserDevicesResponse(
    @SerializedName("hubs")
    val hubs: List<Hub>
) : BaseResponse()
