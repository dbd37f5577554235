/*
 * Holds one washer unit's status, read by Gson from snake_case JSON keys and passed between
 * Android components as a Parcelable.
 */
package ai.homebase.common.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WasherModule(
    @SerializedName("descriptive_state")
    val descriptiveState: String,
    @SerializedName("state")
    var state: String,
    @SerializedName("time_remaining")
    var timeRemaining: Int?,
    @SerializedName("time_remaining_unit")
    val timeRemainingUnit: String
) : Parcelable
