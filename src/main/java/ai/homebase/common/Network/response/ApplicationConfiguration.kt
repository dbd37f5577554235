package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * ApplicationConfiguration
 *
 * A data class for ApplicationConfiguration
 *
 * @property telmetiaBatteryStatusFaqUrl: The Telmetia battery status FAQ URL
 * @property telmetiaLockApiUrl: The Telmetia Lock API URL
 * @property faqs: The FAQs
 * @property chatKitInstanceId: The Chat Instance ID
 * @property channelData: The Channel Data
 * @property signInHelp: The Sign In Help
 */
data class ApplicationConfiguration(
        @SerializedName("telmetia_battery_status_faq_url") val telmetiaBatteryStatusFaqUrl: String,
        @SerializedName("telmetia_lock_api_url") val telmetiaLockApiUrl: String,
        @SerializedName("faq") val faqs: Faq,
        @SerializedName("homebase_chat_instance_locator") val chatKitInstanceId: String,
        @SerializedName("channels_data") val channelData: ChannelsData,
        @SerializedName("sign_in_help_links") val signInHelp: SignInHelp) : BaseResponse()
