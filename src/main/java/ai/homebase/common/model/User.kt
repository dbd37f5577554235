/*
 * Models a user account as a Gson response on top of BaseResponse. The mutable properties let
 * email, phone, settings, role and verification be updated in place.
 */
package ai.homebase.common.model

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.enum_.ActorType

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("email") var email: String,
    @SerializedName("id") val id: String,
    @SerializedName("notification_feed") val notificationFeed: NotificationFeed,
    @SerializedName("notification_settings") var notificationSettings: NotificationSettings,
    @SerializedName("phone_number") var phoneNumber: String,
    @SerializedName("user") var typedUser: UserRole,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("user_type") val userType: ActorType,
    @SerializedName("verified") var isEmailVerified: Boolean,
) : BaseResponse() {
    /**
     * Sits outside the constructor, so equals, hashCode and copy ignore it. It stays null unless
     * the session_data key or a caller sets it.
     */
    @SerializedName("session_data")
    var sessionData: SessionData? = null
}
