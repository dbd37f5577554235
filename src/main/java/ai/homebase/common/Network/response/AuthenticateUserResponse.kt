package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.SessionData
import ai.homebase.common.model.User
import com.google.gson.annotations.SerializedName

/**
 * AuthenticateUserResponse
 *
 * Data class for AuthenticateUserResponse
 *
 * @property user: The authenticated user
 * @property sessionData: The session data
 */
data class AuthenticateUserResponse (
    @SerializedName("user") val user: User,
    @SerializedName("session_data") val sessionData: SessionData) : BaseResponse()
