/*
 * A Parcelable, JSON-mapped hub record that holds its devices and an optional unit and space. It
 * also tracks how old the instance is, so callers can decide when to refresh it.
 */
package ai.homebase.common.model

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.enums.HubType
import ai.homebase.homebase.network.Response.Pivot
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.util.Date

@Parcelize
class Hub(
    @SerializedName("id") val id:Int,
    @SerializedName("created_at") val createdAt:String,
    @SerializedName("updated_at") val updatedAt:String,
    @SerializedName("active") val active:Int,
    @SerializedName("device_service_provider_id") val deviceServiceProviderId:Int = 0,
    @SerializedName("environment_id") val environmentId:String,
    @SerializedName("identifier") val identifier:String,
    @SerializedName("pivot") val pivot:Pivot,
    @SerializedName("unit_id") val unitId:Int = 0,
    @SerializedName("devices") var devices: Set<Device> = setOf(),
    @SerializedName("unit") var unit: UnitX? = null,
    @SerializedName("space") var space: Space? = null,
    @SerializedName("type") var type: HubType
):BaseResponse(), Parcelable {

    private var timestamp: Date = Date()

    // Stale once two minutes have passed since this instance was created
    fun needsRefreshed() : Boolean{
        // This is true once now passes timestamp plus 120000 ms. For example, a timestamp of
        // 10:00:00 stays false until just after 10:02:00.
        return Date().after(Date(timestamp.time + (1000 * 60 * 2)))
    }

    fun updateDevice(device:Device){
        if(devices.contains(device)){
            // Removing and then re-adding swaps in the passed instance, because plus alone would
            // keep the equal element already in the set. A device that is not already in the set
            // is ignored.
            devices = devices.minus(device).plus(device)
        }
    }

    fun getDevice(device: Device) : Device{
        // This matches on id rather than on set equality. first throws NoSuchElementException when
        // no device matches.
        return devices.first {
            it.id == device.id
        }
    }

    fun getDeviceById(deviceId: String) :Device {
        return devices.first {
            it.id == deviceId
        }
    }
}
