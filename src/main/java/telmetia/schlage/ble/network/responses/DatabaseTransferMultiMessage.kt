/*
 * Gson-mapped group that holds a list of database message sections and a specialLength string
 * beside them.
 */
package telmetia.schlage.ble.network.responses

import com.google.gson.annotations.SerializedName

data class DatabaseTransferMultiMessage(
    @SerializedName("databaseMessageSections")
    val databaseMessageSections: List<DatabaseMessageSection>,
    @SerializedName("specialLength")
    val specialLength: String,
)
