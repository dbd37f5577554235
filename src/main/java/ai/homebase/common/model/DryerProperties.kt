package ai.homebase.common.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * A dryer's state: state is e.g. "IN_PROGRESS", "PAUSED" or "DISCONNECTED"; timeRemaining is
 * counted in timeRemainingUnits.
 */
@Parcelize
data class DryerProperties(
    @SerializedName("is_on")
    var on: Boolean,
    @SerializedName("state")
    var state: String,
    @SerializedName("time_remaining")
    var timeRemaining: Int?,
    @SerializedName("time_remaining_unit")
    var timeRemainingUnits: String?,
    @SerializedName("remote_control_enabled")
    val remoteControlEnabled: Boolean
) : Parcelable {
    val isOn: Boolean
        get() = on
}
