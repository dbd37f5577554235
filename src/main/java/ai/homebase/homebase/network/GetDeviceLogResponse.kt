/*
 * Device log response extending BaseResponse; deviceLogs is null when device_logs is absent.
 */
package ai.homebase.homebase.network

import ai.homebase.common.Network.util.BaseResponse
import com.google.gson.annotations.SerializedName

data class GetDeviceLogResponse(

    @SerializedName("device_logs")
    val deviceLogs: List<DeviceLog>?
) : BaseResponse()
