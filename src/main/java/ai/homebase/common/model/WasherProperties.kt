/*
 * Bundles a washer's power and remote-control flags with its main WasherModule and an optional
 * mini one, null when the JSON has none.
 */
package ai.homebase.common.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WasherProperties(
    @SerializedName("is_on")
    var isOn: Boolean,
    @SerializedName("main")
    var main: WasherModule,
    @SerializedName("mini")
    var mini: WasherModule?,
    @SerializedName("remote_control_enabled")
    val remoteControlEnabled: Boolean
) : Parcelable
