/*
 * Gson model for a page of notifications: the feed object, the notification items in a mutable
 * ArrayList, and "last_timestamp" read into a 32-bit Int.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.Notification
import ai.homebase.common.model.NotificationFeed
import com.google.gson.annotations.SerializedName

data class GetNotificationResponse(
    @SerializedName("notification_feed") val feed: NotificationFeed,
    @SerializedName("notifications") val notifications: ArrayList<Notification>,
    @SerializedName("last_timestamp") val lastTimeStamp: Int
) : BaseResponse()
