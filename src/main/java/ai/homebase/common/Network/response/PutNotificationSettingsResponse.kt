/*
 * Gson-mapped reply to a notification settings update, where the notification_settings JSON object
 * becomes settings; it is a plain class, so Kotlin generates no equals, copy or toString for it.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.NotificationSettings

import com.google.gson.annotations.SerializedName

class PutNotificationSettingsResponse(
        @SerializedName("notification_settings") val settings: NotificationSettings
) : BaseResponse()
