/*
 * Holds an admin login response; Gson maps the JSON "admin" object to an Admin model.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Admin
import com.google.gson.annotations.SerializedName

data class PostAdminLoginResponse(
    @SerializedName("admin")
    val admin: Admin
) : BaseResponse()
