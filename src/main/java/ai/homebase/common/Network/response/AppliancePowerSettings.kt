package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

/**
 * AppliancePowerSettings
 *
 * A data class representing the appliance power settings
 *
 * @property descriptiveState: The descriptive state of the power settings
 * @property isOn: If the item is on
 * @property state: The state of the power settings
 */
data class AppliancePowerSettings(@SerializedName("descriptive_state") val descriptiveState: String,
                                  @SerializedName("is_on") val isOn: Boolean,
                                  @SerializedName("state") val state: String)
