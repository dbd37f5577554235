/*
 * Gson model of a tier record; deletedAt is typed Any?, so its runtime type is whatever Gson
 * builds from the JSON value it gets.
 */
package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

data class TierType(
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("deleted_at") val deletedAt: Any?,
    @SerializedName("editable") val editable: Int,
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("updated_at") val updatedAt: String
)
