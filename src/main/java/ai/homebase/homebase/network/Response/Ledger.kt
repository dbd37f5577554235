/*
 * Groups a ledger's applied entries with its recurring and upcoming sections, each read by Gson
 * from its matching JSON key.
 */
package ai.homebase.homebase.network.Response

import com.google.gson.annotations.SerializedName

data class Ledger(
    @SerializedName("applied")
    val applied: List<Applied>,
    @SerializedName("recurring")
    val recurring: Recurring,
    @SerializedName("upcoming")
    val upcoming: Upcoming
)
