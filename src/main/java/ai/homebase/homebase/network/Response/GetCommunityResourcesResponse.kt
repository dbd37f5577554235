/*
 * Gson reads the "community_resources" JSON array into a CommunityResource list, extending
 * BaseResponse.
 */
package ai.homebase.homebase.network.Response

import ai.homebase.common.Network.util.BaseResponse
import com.google.gson.annotations.SerializedName

data class GetCommunityResourcesResponse(
    @SerializedName("community_resources")
    val communityResources: List<CommunityResource>
) : BaseResponse()
