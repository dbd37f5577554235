/*
 * Holds a dryer cycle's status as Gson parses it: a raw and a descriptive state, plus the time
 * remaining and its unit.
 */
package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

data class DryerCycleResponse(
    @SerializedName("descriptive_state")
    val descriptiveState: String,
    @SerializedName("state")
    val state: String,
    @SerializedName("time_remaining")
    val timeRemaining: Int,
    @SerializedName("time_remaining_unit")
    val timeRemainingUnit: String
)
