/*
 * Response body Gson fills from a JSON object whose "tenant" key holds a Tenant.
 */
package ai.homebase.common.Network

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Tenant

import com.google.gson.annotations.SerializedName

data class GetTenantResponse(
        @SerializedName("tenant")
        val tenant: Tenant
) : BaseResponse()
