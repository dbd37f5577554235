/*
 * Gson model for a residents reply, mapping the "tenants" array to SimpleTenant items.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.SimpleTenant
import com.google.gson.annotations.SerializedName

data class GetPeopleResidentsResponse(
    @SerializedName("tenants") val tenants: List<SimpleTenant>
) : BaseResponse()
