/*
 * Maps a rental unit's JSON fields through Gson and lets it be passed through an Android Parcel
 * and treated as an ISpace. writeToParcel writes the fields in declaration order, and
 * Creator.createFromParcel reads them back positionally in that same order, so the two must change
 * together. Within this package, the name Unit refers to this class rather than Kotlin's Unit.
 */
package ai.homebase.common.model

import ai.homebase.common.model.interface_.ISpace

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Unit(
    @SerializedName("bathrooms")
    val bathrooms: Int,
    @SerializedName("bedrooms")
    val bedrooms: Int,
    @SerializedName("building")
    val building: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("current_lease")
    var lease: Lease?,
    @SerializedName("current_lease_id")
    val currentLeaseId: String,
    @SerializedName("deleted_at")
    val deletedAt: String?,
    @SerializedName("description")
    val description: String,
    @SerializedName("floor")
    val floor: String,
    @SerializedName("has_hub")
    val hasHub: Boolean,
    @SerializedName("id")
    val id: Int,
    @SerializedName("max_residents")
    val maxResidents: String,
    @SerializedName("primary_tenant")
    val primaryTenant: Int,
    @SerializedName("rent")
    val rent: Int,
    @SerializedName("square_feet")
    val squareFeet: Int,
    @SerializedName("total_rent")
    val totalRent: String,
    @SerializedName("unit_number")
    val unitNumber: String,
    @SerializedName("updated_at")
    val updatedAt: String
) : Parcelable, ISpace {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bathrooms)
        parcel.writeInt(bedrooms)
        parcel.writeInt(building)
        parcel.writeString(createdAt)
        // A leading 1/0 flag marks whether a lease follows
        lease?.let {
            parcel.writeInt(1)
            // The lease is written inline, and createFromParcel reads it back with Lease.CREATOR
            // right after the flag.
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(currentLeaseId)
        parcel.writeString(deletedAt)
        parcel.writeString(description)
        parcel.writeString(floor)
        // Parcel has no boolean write here, so hasHub is stored as 1 or 0 and read back as != 0.
        parcel.writeInt(if (hasHub) 1 else 0)
        parcel.writeInt(id)
        parcel.writeString(maxResidents)
        parcel.writeInt(primaryTenant)
        parcel.writeInt(rent)
        parcel.writeInt(squareFeet)
        parcel.writeString(totalRent)
        parcel.writeString(unitNumber)
        parcel.writeString(updatedAt)
    }

    /**
     * 0 means no file descriptors are among the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    override val spaceId: Int get() {
        return id
    }

    override val name: String get() {
        return unitNumber
    }

    override val spaceBuilding: Int get() {
        return building
    }

    /**
     * A unit never exposes a hub through ISpace.
     */
    override val spaceHub: HubX? get() {
        return null
    }

    class Creator : Parcelable.Creator<Unit> {
        override fun createFromParcel(parcel: Parcel): Unit {
            // Reads are positional: each readInt or readString must match the write order above,
            // or every later field shifts. The !! calls throw if a string written for a non-null
            // field comes back null.
            return Unit(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                if (parcel.readInt() != 0) Lease.CREATOR.createFromParcel(parcel) else null,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        /**
         * Returns an array of nulls that the caller fills.
         */
        override fun newArray(size: Int): Array<Unit?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Unit> = Creator()
    }
}
