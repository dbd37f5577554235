package ai.homebase.common.model

import ai.homebase.common.Network.util.BaseResponse

import com.google.gson.annotations.SerializedName

/**
 * Answer to POST signup: the id of the verification email sent, used to check or resend it.
 */
data class SignUpEmailResponse(
    @SerializedName("email_verification_id")
    val emailVerificationId: String
) : BaseResponse()
