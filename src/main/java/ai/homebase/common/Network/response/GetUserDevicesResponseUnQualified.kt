/*
 * Gson maps the "devices" array in the JSON of this response directly to a list of Device models.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Device
import com.google.gson.annotations.SerializedName

data class GetUserDevicesResponseUnQualified(
    @SerializedName("devices")
    val devices: List<Device>
) : BaseResponse()
