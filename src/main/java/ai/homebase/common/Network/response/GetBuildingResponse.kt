/*
 * Gson-parsed response that adds a single Building, read from the JSON key building, to
 * BaseResponse.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Building

import com.google.gson.annotations.SerializedName

data class GetBuildingResponse(
        @SerializedName("building")
        val building: Building
) : BaseResponse()
