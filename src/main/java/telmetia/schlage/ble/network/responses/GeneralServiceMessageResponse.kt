/*
 * Gson-mapped reply that wraps a single message string.
 */
package telmetia.schlage.ble.network.responses

import com.google.gson.annotations.SerializedName

data class GeneralServiceMessageResponse(
    @SerializedName("message")
    val message: String,
)
