/*
 * Request body with three optional fields, each defaulting to null so callers set only those they
 * need.
 */
package ai.homebase.homebase.network

import com.google.gson.annotations.SerializedName

class UserRequest(
    @SerializedName("access_token")
    val accessToken: String? = null,
    @SerializedName("tenant_id")
    val tenantId: Int? = null,
    @SerializedName("admin_id")
    val adminId: Int? = null
)
