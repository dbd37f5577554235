/*
 * Request body that sends temperature under the power_saver key, with optional tenant and admin
 * IDs.
 */
package ai.homebase.homebase.network.API

import com.google.gson.annotations.SerializedName

data class RefrigeratorPowerSaverRequest(
    @SerializedName("power_saver")
    val temperature: Boolean,
    @SerializedName("tenant_id") val tenantId: Int? = null,
    @SerializedName("admin_id") val adminId: Int? = null
)
