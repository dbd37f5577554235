package ai.homebase.common.model

import ai.homebase.common.Network.util.BaseResponse

import com.google.gson.annotations.SerializedName

/**
 * Answer to the email verification check: whether the address is verified, and the token and
 * password reset id that POST signup/password then needs.
 */
data class SignUpVerifyResponse(
    @SerializedName("verified")
    val verified: Boolean,
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("password_reset_id")
    val passwordResetId: String? = null
) : BaseResponse()
