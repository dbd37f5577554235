/*
 * Record mapped by Gson from snake_case JSON keys to camelCase properties, with timestamps kept as
 * raw strings and a nested TierType.
 */
package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

data class Ssid(
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("decrypted_password") val decryptedPassword: String,
    @SerializedName("deleted_at") val deletedAt: Any?,
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("tier_type") val tierType: TierType,
    @SerializedName("tier_type_id") val tierTypeId: Int,
    @SerializedName("unit_id") val unitId: Int,
    @SerializedName("updated_at") val updatedAt: String
)
