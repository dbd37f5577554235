/*
 * Gson-parsed response that pairs a support FAQ URL string with the InternetTier list under
 * internet_tiers, extending BaseResponse.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.InternetTier

import com.google.gson.annotations.SerializedName

data class GetBuildingInternetTiersResponse(
    @SerializedName("intercom_support_faq_url")
    val intercomSupportFaqUrl: String,

    @SerializedName("internet_tiers")
    val internetTiers: List<InternetTier>

) : BaseResponse()
