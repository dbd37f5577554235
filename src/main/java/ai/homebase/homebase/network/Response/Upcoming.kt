/*
 * Holds a JSON response section parsed by Gson, whose line items, display flag and header strings
 * bind to the snake_case keys named in each SerializedName annotation.
 */
package ai.homebase.homebase.network.Response

import ai.homebase.common.model.BalanceLineItem
import com.google.gson.annotations.SerializedName

data class Upcoming(
    @SerializedName("balance_line_items")
    val balanceLineItems: List<BalanceLineItem>,
    @SerializedName("display")
    val display: Boolean,
    @SerializedName("header")
    val header: String,
    @SerializedName("header_date")
    val headerDate: String,
    @SerializedName("header_description")
    val headerDescription: String
)
