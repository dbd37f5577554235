/*
 * Holds a response listing integration activations: Gson reads the JSON "activations" array into
 * IntegrationActivation models.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.IntegrationActivation
import com.google.gson.annotations.SerializedName

data class GetUserIntegrationsResponse(
    @SerializedName("activations")
    val activations: List<IntegrationActivation>
) : BaseResponse()
