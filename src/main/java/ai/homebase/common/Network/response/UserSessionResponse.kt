/*
 * Gson model wrapping a list of user sessions, typed as BaseResponse so a CallbackWrapper can
 * deliver it.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.UserSession

import com.google.gson.annotations.SerializedName

data class UserSessionResponse(
        @SerializedName("sessions") val sessions: List<UserSession>
) : BaseResponse()
