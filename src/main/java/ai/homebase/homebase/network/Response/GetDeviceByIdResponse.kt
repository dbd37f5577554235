/*
 * Gson fills deviceList from the "devices" JSON array, which gives a list of Device rather than a
 * single object.
 */
package ai.homebase.homebase.network.Response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Device
import com.google.gson.annotations.SerializedName

data class GetDeviceByIdResponse(
    @SerializedName("devices")
        val deviceList: List<Device>
) : BaseResponse()
