package ai.homebase.homebase.network.Response

import com.google.gson.annotations.SerializedName

/**
 * Renaming properties is safe; Gson matches only the SerializedName keys.
 */
data class Pivot(
    @SerializedName("apply_on")
    val applyOn: String,
    @SerializedName("balance_id")
    val balanceId: String,
    @SerializedName("balance_line_item_id")
    val balanceLineItemId: String
)
