/*
 * Describes one resource attached to a building. Gson parses it from a JSON response, with each
 * snake_case key mapped to its property through SerializedName, and it is Parcelable so it can be
 * passed between Android components.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the Parcel reading and writing from the constructor properties; deletedAt is
 * the only one that may be null.
 */
@Parcelize
data class BuildingResource(
    @SerializedName("building_id")
    val buildingId: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("deleted_at")
    val deletedAt: String?,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("description")
    var description: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("link")
    var link: String,
    @SerializedName("link_type")
    var linkType: Int,
    @SerializedName("priority")
    var priority: Int,
    @SerializedName("resource_image_url")
    val resourceImageUrl: String,
    @SerializedName("resource_type")
    var resourceType: Int,
    @SerializedName("title")
    var title: String
) : BaseResponse(), Parcelable
