/*
 * Gson model for an internet plan reply bundling a support FAQ URL, the internet tier and an Ssid
 * object, each under its snake_case key.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.InternetTier
import com.google.gson.annotations.SerializedName

data class GetInternetPlanResponse(
    @SerializedName("intercom_support_faq_url") val intercomSupportFaqUrl: String,
    @SerializedName("internet_tier") val internetTier: InternetTier,
    @SerializedName("ssid") val ssid: Ssid
) : BaseResponse()
