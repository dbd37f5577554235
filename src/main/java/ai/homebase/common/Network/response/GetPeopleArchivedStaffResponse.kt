/*
 * Gson model for archived staff; the "staff" key fills the archived wrapper list.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import com.google.gson.annotations.SerializedName

data class GetPeopleArchivedStaffResponse(
    @SerializedName("staff") val archived: List<ArchivedStaffWrapper>
) : BaseResponse()
