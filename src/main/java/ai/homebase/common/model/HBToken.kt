/*
 * Pairs a token string with its expires_at value from JSON.
 */
package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

data class HBToken(
    @SerializedName("expires_at")
    val expiresAt: String,
    @SerializedName("token")
    val token: String
)
