/*
 * Holds a response whose JSON "unit" object Gson deserializes into a Unit; the class extends
 * BaseResponse.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Unit
import com.google.gson.annotations.SerializedName

data class GetUnitLeaseResponse(
    @SerializedName("unit")
    val unit: Unit
) : BaseResponse()
