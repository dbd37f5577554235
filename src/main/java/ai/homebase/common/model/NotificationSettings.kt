package ai.homebase.common.model

import ai.homebase.common.enums.NotificationType

import com.google.gson.annotations.SerializedName

/**
 * The user's notification settings, one NotificationSetting value (bit flags: push 1, email 2)
 * per NotificationType. The value fields carry the JSON keys of
 * NotificationAPI.UpdateNotificationSettingsRequest, which sends them back.
 */
data class NotificationSettings(
    @SerializedName("id") val id: String,
    @SerializedName("access_value") var accessValue: Int,
    @SerializedName("announcements_value") var announcementsValue: Int,
    @SerializedName("chat_value") var chatValue: Int,
    @SerializedName("devices_value") var devicesValue: Int,
    @SerializedName("event_value") var eventValue: Int,
    @SerializedName("payments_value") var paymentsValue: Int,
    @SerializedName("stay_value") var stayValue: Int,
    @SerializedName("maintenance_value") var maintenanceValue: Int
) {
    /**
     * Sets the value of one notification type; it is saved with the next settings request.
     */
    fun updateValue(type: NotificationType, value: Int) {
        when (type) {
            NotificationType.Access -> accessValue = value
            NotificationType.Device -> devicesValue = value
            NotificationType.Payment -> paymentsValue = value
            NotificationType.Chat -> chatValue = value
            NotificationType.Announcement -> announcementsValue = value
            NotificationType.Event -> eventValue = value
            NotificationType.Maintenance -> maintenanceValue = value
            NotificationType.Stay -> stayValue = value
        }
    }
}
