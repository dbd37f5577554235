/*
 * Gson model of a resource entry tied to a building and an admin, carrying a link, a boolean flag
 * about that link and an integer priority.
 */
package ai.homebase.homebase.network.Response

import com.google.gson.annotations.SerializedName

/**
 * Only deletedAt is nullable here; Gson fills fields reflectively, so a missing key can still
 * leave a non-null property holding null.
 */
data class CommunityResource(
    @SerializedName("admin_id")
    val adminId: Int,
    @SerializedName("building_id")
    val buildingId: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("deleted_at")
    val deletedAt: Any?,
    @SerializedName("description")
    val description: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("link")
    val link: String,
    @SerializedName("link_is_safe")
    val linkIsSafe: Boolean,
    @SerializedName("priority")
    val priority: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
