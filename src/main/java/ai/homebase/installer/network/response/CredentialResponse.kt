/*
 * Holds the username and password returned by getEngageCredential, plus whatever BaseResponse
 * carries.
 */
package ai.homebase.installer.network.response

import ai.homebase.common.Network.util.BaseResponse

import com.google.gson.annotations.SerializedName

class CredentialResponse(
    @SerializedName("username")
    val username: String,
    @SerializedName("password")
    val password: String
): BaseResponse()
