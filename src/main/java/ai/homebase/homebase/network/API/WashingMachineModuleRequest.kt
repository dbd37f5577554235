/*
 * Gson request body naming a washing machine module for one tenant.
 */
package ai.homebase.homebase.network.API

import com.google.gson.annotations.SerializedName

data class WashingMachineModuleRequest(
    @SerializedName("module") val module: String,
    @SerializedName("tenant_id") val tenantId: Int
)
