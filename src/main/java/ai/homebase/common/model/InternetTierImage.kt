package ai.homebase.common.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Description: Modeling the internet tier image object
 */
@Parcelize
data class InternetTierImage(
        @SerializedName("created_at") val createdAt: String,
        @SerializedName("id") val id: Int,
        @SerializedName("identifier") val identifier: String,
        @SerializedName("image_url") val imageUrl: String,
        @SerializedName("updated_at") val updatedAt: String
) : Parcelable
