/*
 * Holds one tenant's record as Gson reads it from JSON. Each snake_case key maps to a property
 * through its SerializedName, and the timestamps stay as raw strings.
 */
package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

data class TenantX(
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("image_link")
    val imageLink: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("phone_number")
    val phoneNumber: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
