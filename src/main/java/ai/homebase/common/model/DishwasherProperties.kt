package ai.homebase.common.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * A dishwasher's state: state is e.g. "IN_PROGRESS"; timeRemaining is counted in timeUnit.
 */
@Parcelize
data class DishwasherProperties(
    @SerializedName("state")
    var state: String,
    @SerializedName("door_status")
    var doorStatus: String? = null,
    @SerializedName("time_remaining")
    var timeRemaining: Int? = null,
    @SerializedName("time_remaining_unit")
    var timeUnit: String? = null
) : Parcelable
