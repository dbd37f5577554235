/*
 * Body for renaming a device: name is required, while the tenant and admin ids are optional.
 */
package ai.homebase.homebase.network.API

import com.google.gson.annotations.SerializedName

data class DeviceNameRequest (
    @SerializedName("name") val name: String,
    @SerializedName("tenant_id") val tenantId: Int? = null,
    @SerializedName("admin_id") val adminId: Int? = null
)
