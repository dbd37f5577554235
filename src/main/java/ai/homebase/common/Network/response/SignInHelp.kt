/*
 * Sign-in help payload read from the JSON values under forgot_email and reset_password.
 */
package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

data class SignInHelp(
    @SerializedName("forgot_email") val forgotEmailUrl: String,
    @SerializedName("reset_password") val resetPassword: String
)
