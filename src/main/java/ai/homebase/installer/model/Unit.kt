/*
 * A rental unit record that Gson fills from JSON by the serialized names, which is also shown to
 * callers as an ISpace and passed between Android components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so a change to one must
 * be mirrored in the other. Equality and hashing look only at id, so two copies of a unit with
 * different tenants or rent still count as equal.
 */
package ai.homebase.installer.model

import ai.homebase.common.Network.RetroService
import ai.homebase.common.model.HubX
import ai.homebase.common.model.Tenant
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
    @SerializedName("current_lease_id")
    val currentLeaseId: String?,
    @SerializedName("deleted_at")
    val deletedAt: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("floor")
    val floor: String,
    @SerializedName("hub")
    val hub: HubX?,
    @SerializedName("id")
    val id: Int,
    @SerializedName("max_residents")
    val maxResidents: String,
    @SerializedName("primary_tenant")
    val primaryTenant: Int?,
    @SerializedName("rent")
    val rent: Int,
    @SerializedName("square_feet")
    val squareFeet: Int,
    @SerializedName("tenants")
    val tenants: List<Tenant>,
    @SerializedName("total_rent")
    val totalRent: String,
    @SerializedName("unit_number")
    val unitNumber: String,
    @SerializedName("updated_at")
    val updatedAt: String
) : Parcelable, ISpace {
    /**
     * Each read must match the type and position of the matching write. The non-null assertions on
     * createdAt, floor, maxResidents, totalRent, unitNumber and updatedAt throw a
     * NullPointerException if the parcel held null at those slots.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readParcelable(Unit::class.java.classLoader),
        parcel.readInt(),
        parcel.readString()!!,
        // a leading flag tells whether a primary tenant id follows
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readInt(),
        parcel.readInt(),
        mutableListOf<Tenant>().apply {
            // The tenant count comes first, then that many Tenant records (as JSON, Tenant is not
            // Parcelable). An empty list is just a zero count.
            repeat(parcel.readInt()) {
                // Uses the same RetroService Gson as writeToParcel, so Tenant's serialized names
                // decide what survives the round trip.
                add(RetroService.provideGson().fromJson(parcel.readString(), Tenant::class.java))
            }
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * Replaces the data-class equals. A unit with id 7 equals any other unit with id 7, whatever
     * its other fields hold.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Unit) return false

        return other.id == this.id
    }

    /**
     * Kept in step with equals so that equal units land in the same hash bucket.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    // ISpace view of this unit
    override val spaceId: Int
        get() = id

    /**
     * The ISpace name is the unit number, not the description.
     */
    override val name: String
        get() = unitNumber

    override val spaceBuilding: Int
        get() = building

    override val spaceHub: HubX?
        get() = hub

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bathrooms)
        parcel.writeInt(bedrooms)
        parcel.writeInt(building)
        parcel.writeString(createdAt)
        parcel.writeString(currentLeaseId)
        parcel.writeString(deletedAt)
        parcel.writeString(description)
        parcel.writeString(floor)
        // A null hub is written as a null marker, and readParcelable in the constructor returns
        // null for it.
        parcel.writeParcelable(hub, flags)
        parcel.writeInt(id)
        parcel.writeString(maxResidents)
        if (primaryTenant != null){
            parcel.writeInt(1)
            parcel.writeInt(primaryTenant)
        }
        else{
            parcel.writeInt(0)
        }
        parcel.writeInt(rent)
        parcel.writeInt(squareFeet)
        // The count goes before the tenant strings. For example, two tenants write 2 and then two
        // JSON strings.
        parcel.writeInt(tenants.size)
        tenants.forEach { parcel.writeString(RetroService.provideGson().toJson(it)) }
        parcel.writeString(totalRent)
        parcel.writeString(unitNumber)
        parcel.writeString(updatedAt)
    }

    /**
     * Nothing here is a file descriptor, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, which naming the companion
     * object provides.
     */
    companion object CREATOR : Parcelable.Creator<Unit> {
        override fun createFromParcel(parcel: Parcel): Unit {
            return Unit(parcel)
        }

        override fun newArray(size: Int): Array<Unit?> {
            return arrayOfNulls(size)
        }
    }
}
