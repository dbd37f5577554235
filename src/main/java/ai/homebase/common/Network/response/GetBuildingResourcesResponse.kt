/*
 * Gson-parsed response that extends BaseResponse with a building address and two separate
 * BuildingResource lists, community and contact, each read from its own JSON key.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse

import com.google.gson.annotations.SerializedName

data class GetBuildingResourcesResponse(
        @SerializedName("building_address")
        val buildingAddress: BuildingAddress,
        @SerializedName("community_resources")
        val communityResources: List<BuildingResource>,
        @SerializedName("contact_resources")
        val contactResources: List<BuildingResource>
) : BaseResponse()
