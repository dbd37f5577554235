/*
 * Gson model for a reply carrying one community event invite, taken from the singular
 * "tenant_event_invite" key.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.CommunityEventInvite
import com.google.gson.annotations.SerializedName

data class GetCommunityEventStatusResponse(
    @SerializedName("tenant_event_invite")
    val tenantEventInvite: CommunityEventInvite
) : BaseResponse()
