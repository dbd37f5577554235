/*
 * Gson model for balance summary text; both dates stay raw JSON strings, so any date handling
 * happens elsewhere.
 */
package ai.homebase.homebase.network.Response

import com.google.gson.annotations.SerializedName

data class BalanceHeader(
    @SerializedName("balance_description_string")
    val balanceDescription: String,
    @SerializedName("due_date")
    val dueDate: String,
    @SerializedName("late_date")
    val lateDate: String
)
