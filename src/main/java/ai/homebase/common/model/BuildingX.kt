/*
 * Holds one building record that Gson fills from snake_case JSON keys and that Android can pass
 * between components as a Parcelable. writeToParcel writes the 26 properties in declaration order,
 * and the private Parcel constructor reads them back in the same order. The CREATOR object is what
 * Android uses to rebuild instances from a Parcel.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Yes/no values such as active, isCondo and tosAccepted stay Ints as received, and numberOfFloors
 * is a String. Gson sets properties by reflection, so a missing JSON key can leave a non-null
 * String property holding null.
 */
data class BuildingX(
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
    @SerializedName("DST")
    val dST: Int,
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
    val zip: String
) : Parcelable {
    // Reads values by position only, so the sequence must match writeToParcel exactly. Swapping
    // two writes or changing one type shifts every value after it. Each readString is forced
    // non-null with !!, so a null written by writeToParcel throws NullPointerException here.
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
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
        parcel.readString()!!
    )

    // Ints go through writeInt and Strings through writeString, one call per property. Adding a
    // property means adding it here and in the Parcel constructor at the same position. flags is
    // not used.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(active)
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeInt(adminId)
        parcel.writeString(buildingName)
        parcel.writeInt(buildingTypeId)
        parcel.writeString(cityName)
        parcel.writeString(contactEmail)
        parcel.writeString(createdAt)
        parcel.writeInt(dST)
        parcel.writeString(helpNumber)
        parcel.writeInt(id)
        parcel.writeInt(isCondo)
        parcel.writeString(logoLink)
        parcel.writeString(maintenanceNumber)
        parcel.writeString(numberOfFloors)
        parcel.writeInt(portfolioId)
        parcel.writeInt(priceAdjustment)
        parcel.writeString(state)
        parcel.writeString(timezone)
        parcel.writeString(timezoneString)
        parcel.writeInt(timezoneValue)
        parcel.writeInt(tosAccepted)
        parcel.writeInt(unitCount)
        parcel.writeString(updatedAt)
        parcel.writeString(zip)
    }

    // Returns 0 because no property holds a file descriptor.
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BuildingX> {
            override fun createFromParcel(parcel: Parcel): BuildingX = BuildingX(parcel)
            // Returns an array of nulls of the given size, whose slots the caller fills.
            override fun newArray(size: Int): Array<BuildingX?> = arrayOfNulls(size)
        }
    }
}
