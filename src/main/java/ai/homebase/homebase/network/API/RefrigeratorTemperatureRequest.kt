/*
 * Gson request body that sets a temperature with its unit for one compartment;
 * `refrigeratorModule` is a plain String, so callers pass one of the companion constants below,
 * and both ids default to null.
 */
package ai.homebase.homebase.network.API

import com.google.gson.annotations.SerializedName

data class RefrigeratorTemperatureRequest(
    @SerializedName("temperature") val temperature: Int,
    @SerializedName("unit") val temperatureUnit: String,
    @SerializedName("module") val refrigeratorModule: String,
    @SerializedName("tenant_id") val tenantId: Int? = null,
    @SerializedName("admin_id") val adminId: Int? = null,
) {
    companion object {
        const val FRIDGE_MODULE: String = "Fridge"
        const val FREEZER_MODULE: String = "Freezer"
        const val CONVERTIBLE_MODULE: String = "Convertible"
    }
}
