package ai.homebase.common.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Description: Modeling the known internet tiers
 */
@Parcelize
data class InternetTier(
        @SerializedName("building_id") val buildingId: Int,
        @SerializedName("cost") val cost: Int,
        @SerializedName("created_at") val createdAt: String,
        @SerializedName("deleted_at") val deletedAt: String?,
        @SerializedName("description") val description: String,
        @SerializedName("down_speed") val downSpeed: Int,
        @SerializedName("id") val id: String,
        @SerializedName("image_url") val image: String?,
        @SerializedName("internet_tier_image") val internetTierImage: InternetTierImage,
        @SerializedName("internet_tier_image_id") val internetTierImageId: Int,
        @SerializedName("name") val name: String,
        @SerializedName("tier_type_id") val tierTypeId: Int,
        @SerializedName("up_speed") val upSpeed: Int,
        @SerializedName("updated_at") val updatedAt: String
) : Parcelable
