package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

/**
 * The session the server opened at sign-in: its id and its access and refresh tokens. The access
 * token is replaced when Authenticator401 refreshes it.
 */
data class SessionData(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("access_token")
    var accessToken: HBToken?,
    @SerializedName("refresh_token")
    var refreshToken: HBToken?
)
