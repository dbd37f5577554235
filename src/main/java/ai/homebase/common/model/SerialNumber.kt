package ai.homebase.common.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * A device's serial number as the server sends it, an object holding the value.
 */
@Parcelize
data class SerialNumber(
    @SerializedName("value")
    val value: String
) : Parcelable
