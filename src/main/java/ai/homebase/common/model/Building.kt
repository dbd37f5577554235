/*
 * Holds a building record that Gson fills from JSON keys named by the SerializedName annotations,
 * and lets Android pass it between components as a Parcelable. writeToParcel writes the fields in
 * constructor order, and Creator.createFromParcel reads them back in that same order straight into
 * the constructor, so the two sequences must stay aligned field for field. The nullable features
 * object and unit list are each preceded by an int marker, 1 when present and 0 when null.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover every constructor property, including the
 * private unitList.
 */
data class Building(

        @SerializedName("DST")
        val dST: Int,
        @SerializedName("active")
        val active: Int,
        @SerializedName("address_1")
        val address1: String,
        @SerializedName("address_2")
        val address2: String,
        @SerializedName("admin_id")
        val adminId: Int,
        @SerializedName("building_name")
        val buildingName: String,
        @SerializedName("building_type_id")
        val buildingTypeId: Int,
        @SerializedName("city_name")
        val cityName: String,
        @SerializedName("contact_email")
        val contactEmail: String,
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("features")
        val features: BuildingFeatures?,
        @SerializedName("help_number")
        val helpNumber: String,
        @SerializedName("id")
        val id: Int,
        @SerializedName("is_condo")
        val isCondo: Int,
        @SerializedName("logo_link")
        val logoLink: String,
        @SerializedName("maintenance_number")
        val maintenanceNumber: String,
        @SerializedName("number_of_floors")
        val numberOfFloors: String,
        @SerializedName("portfolio_id")
        val portfolioId: Int,
        @SerializedName("price_adjustment")
        val priceAdjustment: Int,
        @SerializedName("state")
        val state: String,
        @SerializedName("timezone")
        val timezone: String,
        @SerializedName("timezone_string")
        val timezoneString: String,
        @SerializedName("timezone_value")
        val timezoneValue: Int,
        @SerializedName("tos_accepted")
        val tosAccepted: Int,
        @SerializedName("unit_count")
        val unitCount: Int,
        @SerializedName("updated_at")
        val updatedAt: String,
        @SerializedName("zip")
        val zip: String,
        @SerializedName("units")

        private val unitList: List<Unit?>? = null
) : Parcelable {

    // Returns an empty list when unitList is null, so callers need no null check, though
    // individual elements may still be null.
    val units: List<Unit?>
        get() {
            return unitList ?: emptyList<Unit>()
        }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * machinery looks for the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Building> = Creator()
    }

    // Returns 0 because no fields carry special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Every write here has a matching read at the same position in Creator.createFromParcel;
    // adding, removing or reordering one side alone shifts every later read onto the wrong bytes.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.dST)
        dest.writeInt(this.active)
        dest.writeString(this.address1)
        dest.writeString(this.address2)
        dest.writeInt(this.adminId)
        dest.writeString(this.buildingName)
        dest.writeInt(this.buildingTypeId)
        dest.writeString(this.cityName)
        dest.writeString(this.contactEmail)
        dest.writeString(this.createdAt)
        // The reader checks this marker for nonzero before reading the nested BuildingFeatures
        // fields, so the marker must come first.
        if (this.features != null) {
            dest.writeInt(1)
            this.features.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        dest.writeString(this.helpNumber)
        dest.writeInt(this.id)
        dest.writeInt(this.isCondo)
        dest.writeString(this.logoLink)
        dest.writeString(this.maintenanceNumber)
        dest.writeString(this.numberOfFloors)
        dest.writeInt(this.portfolioId)
        dest.writeInt(this.priceAdjustment)
        dest.writeString(this.state)
        dest.writeString(this.timezone)
        dest.writeString(this.timezoneString)
        dest.writeInt(this.timezoneValue)
        dest.writeInt(this.tosAccepted)
        dest.writeInt(this.unitCount)
        dest.writeString(this.updatedAt)
        dest.writeString(this.zip)
        // A list holding a unit followed by a null is written as 1, 2, 1, the unit's fields, then
        // 0.
        if (this.unitList != null) {
            dest.writeInt(1)
            dest.writeInt(this.unitList.size)
            // Each element is a null marker, followed by the unit itself when not null
            for (i in unitList) {
                if (i != null) {
                    dest.writeInt(1)
                    i.writeToParcel(dest, 0)
                } else {
                    dest.writeInt(0)
                }
            }
        } else {
            // A null list writes only 0, while an empty list writes 1 and then size 0, so null and
            // empty stay distinct after a round trip.
            dest.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<Building> {
        /**
         * Arguments are evaluated left to right, so each read consumes the next value in the exact
         * order writeToParcel produced.
         */
        override fun createFromParcel(parcel: Parcel): Building {
            return Building(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) BuildingFeatures.CREATOR.createFromParcel(parcel) else null,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() != 0){
                        // The size is read only after a nonzero marker, matching the writer, which
                        // writes the size only for a non-null list.
                        val count = parcel.readInt()
                        // The capacity is preset to count so the list does not grow while elements
                        // are added.
                        ArrayList<Unit?>(count).apply {
                            // This runs count times; for count 3, i takes 3, 2, 1. Each marker of
                            // 0 restores a null element and any other value is followed by the Unit.
                            for (i in count downTo 1) this.add(if (parcel.readInt() != 0) Unit.CREATOR.createFromParcel(parcel) else null)
                        }
                    } else null
            )
        }

        /**
         * Supplies an array of nulls that the platform fills with Building instances when
         * unparcelling arrays.
         */
        override fun newArray(size: Int): Array<Building?> {
            return arrayOfNulls(size)
        }
    }
}
