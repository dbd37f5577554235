/*
 * Holds one Gson-mapped link from a balance to a balance line item, plus its apply_on value.
 */
package ai.homebase.homebase.network.Response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code so instances can be passed in a Bundle or Intent.
 */
@Parcelize
data class Pivot(
    @SerializedName("apply_on")
    val applyOn: String,
    @SerializedName("balance_id")
    val balanceId: String,
    @SerializedName("balance_line_item_id")
    val balanceLineItemId: String
) : Parcelable
