/*
 * Gson-parsed response that adds one Admin, read from the JSON key admin, to BaseResponse.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Admin

import com.google.gson.annotations.SerializedName

data class GetAdminResponse(
        @SerializedName("admin")
        val admin: Admin
) : BaseResponse()
