/*
 * Gson-parsed response that adds the devices key, parsed as a List of Device, to BaseResponse.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Device

import com.google.gson.annotations.SerializedName

data class GetBuildingDevicesResponse(
        @SerializedName("devices")
        val devices: List<Device>
) : BaseResponse()
