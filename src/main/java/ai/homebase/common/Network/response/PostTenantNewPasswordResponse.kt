/*
 * Gson-mapped reply to a tenant new password request, carrying the tenant object found under the
 * JSON key "tenant".
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Tenant

import com.google.gson.annotations.SerializedName

data class PostTenantNewPasswordResponse(
        @SerializedName("tenant") val tenant: Tenant
) : BaseResponse()
