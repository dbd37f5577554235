package ai.homebase.common.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * A resident as the people lists show them; buildingId is the building they live in (its presence tells SimpleUserDeserializer a tenant from staff).
 */
@Parcelize
data class SimpleTenant(
    @SerializedName("id")
    override val id: Int,
    @SerializedName("archived_at")
    override var archivedAt: String? = null,
    @SerializedName("created_at")
    override val createdAt: String,
    @SerializedName("first_name")
    override val firstName: String,
    @SerializedName("last_name")
    override val lastName: String,
    @SerializedName("birthday")
    override val birthday: String,
    @SerializedName("updated_at")
    override val updatedAt: String? = null,
    @SerializedName("email")
    override val email: String,
    @SerializedName("image_link")
    override val imageLink: String,
    @SerializedName("phone_number")
    override val phoneNumber: String? = null,
    @SerializedName("building_id")
    val buildingId: Int
) : ISimpleUser, Parcelable
