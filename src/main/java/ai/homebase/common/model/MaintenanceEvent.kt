/*
 * Maps one maintenance event from JSON through Gson, nesting a full MyType object beside the plain
 * integer type.
 */
package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

/**
 * Gson bypasses this constructor, so a missing key can leave a non-null property null.
 */
data class MaintenanceEvent(
    @SerializedName("admin")
    val admin: Int?,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("media_link")
    val mediaLink: String?,
    @SerializedName("message")
    val message: String,
    @SerializedName("my_type")
    val myType: MyType,
    @SerializedName("request_id")
    val requestId: Int,
    @SerializedName("type")
    val type: Int,
    @SerializedName("updated_at")
    val updatedAt: String
)
