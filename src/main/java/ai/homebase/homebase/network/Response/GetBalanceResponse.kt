/*
 * Top-level Gson model for a balance response; one parse fills the nested header, late fee
 * settings, suspension, ledger and recurring payment list.
 */
package ai.homebase.homebase.network.Response

import ai.homebase.common.model.RecurringPayment

import com.google.gson.annotations.SerializedName

/**
 * totalBalance is an Int, so a JSON number with a fractional part makes Gson's integer parsing
 * throw instead of rounding.
 */
data class GetBalanceResponse(
    @SerializedName("balance_header")
    val balanceHeader: BalanceHeader,
    @SerializedName("balance_recurring_payments")
    val balanceRecurringPayments: List<RecurringPayment>,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("late_fee_settings")
    val lateFeeSettings: LateFeeSettings,
    @SerializedName("late_fee_suspension")
    val lateFeeSuspension: LateFeeSuspension,
    @SerializedName("ledger")
    val ledger: Ledger,
    @SerializedName("total_balance")
    val totalBalance: Int
)
