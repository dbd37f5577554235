/*
 * Describes a hub whose fields are parsed from the JSON keys named in the annotations, and lets it
 * be passed between Android components as a Parcelable. writeToParcel writes the eight fields in
 * declaration order, and the Parcel constructor reads them back in that same order, alternating
 * ints and strings. Because of this, adding or reordering a property means changing both places
 * together.
 */
package ai.homebase.installer.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Hub(
    @SerializedName("active")
    val active: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("device_service_provider_id")
    val deviceServiceProviderId: Int,
    @SerializedName("environment_id")
    val environmentId: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("identifier")
    val identifier: String,
    @SerializedName("unit_id")
    val unitId: Int,
    @SerializedName("updated_at")
    val updatedAt: String
) : Parcelable {
    /**
     * Each string read uses !!, so a parcel holding null in any string position throws a
     * NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(active)
        parcel.writeString(createdAt)
        parcel.writeInt(deviceServiceProviderId)
        parcel.writeString(environmentId)
        parcel.writeInt(id)
        parcel.writeString(identifier)
        parcel.writeInt(unitId)
        parcel.writeString(updatedAt)
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it under the static name that the Parcelable framework
     * looks up; newArray returns an array of nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<Hub> {
        override fun createFromParcel(parcel: Parcel): Hub {
            return Hub(parcel)
        }

        override fun newArray(size: Int): Array<Hub?> {
            return arrayOfNulls(size)
        }
    }
}
