/*
 * Maps a list of recurring charges plus a total count that Gson reads from its own field.
 */
package ai.homebase.homebase.network.Response

import com.google.gson.annotations.SerializedName

data class Recurring(
    @SerializedName("recurring_charges")
    val recurringCharges: List<RecurringCharge>,
    @SerializedName("total_recurring_charges")
    val totalRecurringCharges: Int
)
