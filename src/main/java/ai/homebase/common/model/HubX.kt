/*
 * A flat Parcelable hub record mapped from JSON like Hub, but without devices, unit, space or
 * type. As a data class, it compares and hashes on all nine properties.
 */
package ai.homebase.common.model

import ai.homebase.homebase.network.Response.Pivot
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HubX(
    @SerializedName("id") val id:Int,
    @SerializedName("created_at") val createdAt:String,
    @SerializedName("updated_at") val updatedAt:String,
    @SerializedName("active") val active:Int,
    @SerializedName("device_service_provider_id") val deviceServiceProviderId:Int,
    @SerializedName("environment_id") val environmentId:String,
    @SerializedName("identifier") val identifier:String,
    @SerializedName("pivot") val pivot:Pivot? = null,
    @SerializedName("unit_id") val unitId:Int = -1
):Parcelable
