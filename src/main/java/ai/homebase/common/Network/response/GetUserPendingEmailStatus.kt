/*
 * Holds a pending email-change record from a response; @SerializedName maps its snake_case JSON
 * keys to camelCase properties.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import com.google.gson.annotations.SerializedName

data class GetUserPendingEmailStatus(
    @SerializedName("email_verification_id")
    val emailVerificationId: String,
    @SerializedName("key")
    val key: String,
    @SerializedName("new_email")
    val newEmail: String,
    @SerializedName("old_email")
    val oldEmail: String,
    @SerializedName("valid_until")
    val validUntil: String
) : BaseResponse()
