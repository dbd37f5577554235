/*
 * Gson model for a reply carrying a list of community event invites, read from the
 * "tenant_event_invites" key.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.CommunityEventInvite
import com.google.gson.annotations.SerializedName

data class GetCommunityEventInvitesResponse(
    @SerializedName("tenant_event_invites")
    val tenantInvites: List<CommunityEventInvite>
) : BaseResponse()
