package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

/**
 * This class is used as a model for super admin objects. It has many
 * necessary fields for SuperAdmin objects.
 */
data class SuperAdmin(
    @SerializedName("admin_id")
    val adminId: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("deleted_at")
    val deletedAt: Any?,
    @SerializedName("first")
    val first: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("portfolio_id")
    val portfolioId: Int,
    @SerializedName("role_id")
    val roleId: Int,
    @SerializedName("updated_at")
    val updatedAt: String
)
