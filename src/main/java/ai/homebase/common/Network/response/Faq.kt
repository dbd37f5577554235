/*
 * Gson maps a JSON object of FAQ link strings into this class, with one String property for each
 * key named in @SerializedName.
 */
package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

/**
 * Changing a SerializedName value changes which JSON key Gson reads, but property names can change
 * freely.
 */
data class Faq(
    @SerializedName("telmetia_battery_status_faq_url")
    val telmetiaBatteryStatusFaqUrl: String,
    @SerializedName("homebase_dishwasher_faq_url")
    val homebaseDishwasherFaqUrl: String,
    @SerializedName("homebase_dryer_faq_url")
    val homebaseDryerFaqUrl: String,
    @SerializedName("homebase_enable_remote_control_faq_url")
    val homebaseEnableRemoteControlFaqUrl: String,
    @SerializedName("homebase_lg_ac_faq_url")
    val homebaseLgAcFaqUrl: String,
    @SerializedName("homebase_refrigerator_faq_url")
    val homebaseRefrigeratorFaqUrl: String,
    @SerializedName("homebase_washer_faq_url")
    val homebaseWasherFaqUrl: String
)
