/*
 * Gson-mapped result that holds only whether the database update succeeded.
 */
package telmetia.schlage.ble.network.responses

import com.google.gson.annotations.SerializedName

data class DatabaseTransferResultResponse(
    @SerializedName("updateSuccess")
    val updateSuccess: Boolean,
)
