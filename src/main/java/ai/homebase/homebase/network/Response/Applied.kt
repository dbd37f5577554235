/*
 * Gson model that pairs a header string with the list read from the balance_line_items key.
 */
package ai.homebase.homebase.network.Response

import ai.homebase.common.model.BalanceLineItem

import com.google.gson.annotations.SerializedName

data class Applied(
    @SerializedName("balance_line_items")
    val balanceLineItems: List<BalanceLineItem>,
    @SerializedName("header")
    val header: String
)
