/*
 * Immutable record of one sign-in session as Gson reads it. It stores the client, the device, and
 * the first and last activity times and locations, all as strings, keyed by sessionId.
 */
package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

data class UserSession(
        @SerializedName("client_name")
        val clientName: String,
        @SerializedName("device_name")
        val deviceName: String,
        @SerializedName("first_sign_in_date_time")
        val firstSignInDateTime: String,
        @SerializedName("first_sign_in_location")
        val firstSignInLocation: String,
        @SerializedName("last_active_date_time")
        val lastActiveDateTime: String,
        @SerializedName("last_active_location")
        val lastActiveLocation: String,
        @SerializedName("session_id")
        val sessionId: String
)
