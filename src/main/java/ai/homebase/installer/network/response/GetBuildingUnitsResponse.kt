/*
 * Holds the units and spaces returned by getBuildingUnits. Unit here is the imported installer
 * model, which shadows Kotlin's built-in Unit.
 */
package ai.homebase.installer.network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Space
import ai.homebase.installer.model.Unit

import com.google.gson.annotations.SerializedName

data class GetBuildingUnitsResponse (
    @SerializedName("units")
    val units: List<Unit>,
    @SerializedName("spaces")
    val spaces: List<Space>
) : BaseResponse()
