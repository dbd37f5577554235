/*
 * Request body that sends one tenant id under the key tenant_id.
 */
package ai.homebase.homebase.network

import com.google.gson.annotations.SerializedName

class TenantRequest(
    @SerializedName("tenant_id")
    val tenantId: Int
)
