/*
 * Gson body for thermostat and AC commands; every field is nullable, so a caller can set only some
 * of them.
 */
package ai.homebase.homebase.network.API

import com.google.gson.annotations.SerializedName

data class ClimateRequest (
    @SerializedName("mode") val mode: String? = null,
    @SerializedName("tenant_id") val tenantId: Int? = null,
    @SerializedName("temperature") val temperature: Int? = null,
    @SerializedName("fan") val fanSpeed: String? = null
)
