/*
 * Wraps the device returned after it is attached to or detached from a hub.
 */
package ai.homebase.installer.network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Device

import com.google.gson.annotations.SerializedName

data class PutDeviceHubResponse(
    @SerializedName("device")
    val device: Device
) : BaseResponse()
