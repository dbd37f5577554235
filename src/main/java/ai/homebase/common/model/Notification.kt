package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

/**
 * One entry of a notification feed. type is a NotificationActivityType value; unit is set for
 * notifications about a unit, and createdAt is a UTC "yyyy-MM-dd HH:mm:ss" time.
 */
data class Notification(
    @SerializedName("id")
    val id: String,
    @SerializedName("building_id")
    val buildingId: Int? = null,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("image_link")
    val imageLink: String? = null,
    @SerializedName("message")
    val message: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("unit")
    val unit: Unit? = null
)
