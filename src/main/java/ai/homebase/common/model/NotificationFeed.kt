package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

/**
 * The user's notification feed: its id names the Pusher channel and the feed requests, and
 * lastSeenAt (UTC "yyyy-MM-dd HH:mm:ss") splits new notifications from seen ones.
 */
data class NotificationFeed(
    @SerializedName("id")
    val id: String,
    @SerializedName("last_seen_at")
    val lastSeenAt: String
)
