/*
 * Gson-mapped section of a database message, with message text, crc and length, all as strings.
 */
package telmetia.schlage.ble.network.responses

import com.google.gson.annotations.SerializedName

data class DatabaseMessageSection(
    @SerializedName("crc")
    val crc: String,
    @SerializedName("length")
    val length: String,
    @SerializedName("message")
    val message: String,
)
