/*
 * Gson reads a single "locked" boolean flag from the JSON object.
 */
package ai.homebase.homebase.network.Response

import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName("locked")
    val locked: Boolean
)
