/*
 * Gson model for a maintenance reply, mapping the "maintenance_requests" array to a list of
 * MaintenanceRequest items.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.MaintenanceRequest
import com.google.gson.annotations.SerializedName

data class GetMaintenanceResponse(
    @SerializedName("maintenance_requests") val maintenanceRequests: List<MaintenanceRequest>
) : BaseResponse()
