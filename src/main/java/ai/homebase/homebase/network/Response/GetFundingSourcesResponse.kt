/*
 * Gson reads the "tenant_funding_sources" array into FundingSource objects, so the annotation, not
 * the Kotlin property name, must match that key.
 */
package ai.homebase.homebase.network.Response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.FundingSource
import com.google.gson.annotations.SerializedName

data class GetFundingSourcesResponse(
    @SerializedName("tenant_funding_sources")
    val tenantFundingSources: List<FundingSource>
) : BaseResponse()
