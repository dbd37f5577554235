/*
 * Wraps the single installer-model Unit returned by getUnitById, not Kotlin's Unit type.
 */
package ai.homebase.installer.network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.installer.model.Unit

import com.google.gson.annotations.SerializedName

data class GetUnitResponse(
    @SerializedName("unit")
    val unit: Unit
) : BaseResponse()
