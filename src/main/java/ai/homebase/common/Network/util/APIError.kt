package ai.homebase.common.Network.util

import com.google.gson.annotations.SerializedName

import okhttp3.ResponseBody

/**
 * A failed call as CallbackWrapper reports it: the server's JSON error ({"code", "message"}), or
 * the HTTP code with the raw body; code 600 marks a failure without an HTTP status.
 */
data class APIError(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("message")
    val message: String? = null
) {
    /**
     * The error body the error was read from; not part of the JSON.
     */
    @Transient
    var errorResponse: ResponseBody? = null
}
