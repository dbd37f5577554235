/*
 * Gson model for a staff reply, filling the admins list of SimpleStaff from the "admins" key.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.SimpleStaff
import com.google.gson.annotations.SerializedName

data class GetPeopleStaffResponse(
    @SerializedName("admins") val admins: List<SimpleStaff>
) : BaseResponse()
