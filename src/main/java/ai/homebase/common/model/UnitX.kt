/*
 * Describes one rental unit that Gson builds from JSON through the SerializedName keys and that
 * can also be passed through an Android Parcel. writeToParcel flattens the sixteen properties, and
 * the CREATOR companion rebuilds an instance through the Parcel constructor. That constructor must
 * read the properties back in the same sequence.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Being a data class, equals, hashCode, copy and toString cover all sixteen constructor
 * properties. currentLeaseId is the only nullable one.
 */
data class UnitX(
    @SerializedName("bathrooms")
    val bathrooms: Int,
    @SerializedName("bedrooms")
    val bedrooms: Int,
    @SerializedName("building")
    val building: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("current_lease_id")
    val currentLeaseId: String?,
    @SerializedName("deleted_at")
    val deletedAt: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("floor")
    val floor: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("max_residents")
    val maxResidents: Int,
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
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; any reorder or added field must
     * change both. Only currentLeaseId may be null; a null deletedAt reads back as an empty string,
     * and a null in any other string field makes `!!` throw here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * The write sequence is three ints, five strings, five ints, then three strings. writeString
     * accepts null, so a null currentLeaseId round-trips as null. flags is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bathrooms)
        parcel.writeInt(bedrooms)
        parcel.writeInt(building)
        parcel.writeString(createdAt)
        parcel.writeString(currentLeaseId)
        parcel.writeString(deletedAt)
        parcel.writeString(description)
        parcel.writeString(floor)
        parcel.writeInt(id)
        parcel.writeInt(maxResidents)
        parcel.writeInt(primaryTenant)
        parcel.writeInt(rent)
        parcel.writeInt(squareFeet)
        parcel.writeString(totalRent)
        parcel.writeString(unitNumber)
        parcel.writeString(updatedAt)
    }

    /**
     * Returns 0 because no property is a file descriptor, so no content flag bits are set.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class a static CREATOR field, which is where the
     * Android Parcelable machinery looks for the creator.
     */
    companion object CREATOR : Parcelable.Creator<UnitX> {
        override fun createFromParcel(parcel: Parcel): UnitX {
            return UnitX(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the caller to fill.
         */
        override fun newArray(size: Int): Array<UnitX?> {
            return arrayOfNulls(size)
        }
    }
}
