/*
 * Maps a response whose balance_recurring_payment JSON field becomes a RecurringPayment, alongside
 * the fields BaseResponse supplies.
 */
package ai.homebase.homebase.network.Response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.RecurringPayment

import com.google.gson.annotations.SerializedName

data class PostAutoPayResponse(
    @SerializedName("balance_recurring_payment")
    val recurringPayment: RecurringPayment
) : BaseResponse()
