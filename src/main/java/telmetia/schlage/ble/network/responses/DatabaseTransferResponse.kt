/*
 * Gson-mapped database transfer reply with a message, its crc and length, a record UUID read from
 * the dbRecordId key, and an optional multi-message group.
 */
package telmetia.schlage.ble.network.responses

import com.google.gson.annotations.SerializedName

import java.util.UUID

data class DatabaseTransferResponse(
    @SerializedName("crc")
    val crc: String,
    @SerializedName("length")
    val length: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("dbRecordId")
    val recordId: UUID,
    @SerializedName("multiMessageGroup")
    val multiMessageGroup: DatabaseTransferMultiMessage?,
)
