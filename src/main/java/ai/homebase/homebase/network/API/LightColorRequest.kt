/*
 * Gson request body that sends the tenant id, hue, saturation, brightness and intensity under
 * their SerializedName keys; only saturation is a Float.
 */
package ai.homebase.homebase.network.API

import com.google.gson.annotations.SerializedName

data class LightColorRequest(
    @SerializedName("tenant_id") val tenantId: Int,
    @SerializedName("hue") val hue: Int,
    @SerializedName("saturation") val saturation: Float,
    @SerializedName("brightness") val brightness: Int,
    @SerializedName("intensity") val intensity: Int
)
