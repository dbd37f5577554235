/*
 * Holds a building's feature flags and timestamps, which Gson maps from the JSON keys in the
 * annotations, and lets them pass between Android components as a Parcelable. The secondary
 * constructor and writeToParcel must handle the fields in the same order and types, with booleans
 * sent as the ints 1 or 0.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class BuildingFeatures(
    @SerializedName("ai_enabled")
    val aiEnabled: Boolean,
    @SerializedName("building_id")
    val buildingId: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("deleted_at")
    val deletedAt: String?,
    @SerializedName("device_enabled")
    val deviceEnabled: Boolean,
    @SerializedName("id")
    val id: Int,
    @SerializedName("internet_enabled")
    val internetEnabled: Boolean,
    @SerializedName("payments_enabled")
    val paymentsEnabled: Boolean,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("vendor_enabled")
    val vendorEnabled: Boolean,
    @SerializedName("walmart_enabled")
    val walmartEnabled: Boolean
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel wrote them; the !! on createdAt and
     * updatedAt throws if null was written, while deletedAt may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // True is written as 1 and false as 0; the constructor maps any nonzero int back to true.
        parcel.writeInt(if (aiEnabled) 1 else 0)
        parcel.writeInt(buildingId)
        parcel.writeString(createdAt)
        parcel.writeString(deletedAt)
        parcel.writeInt(if (deviceEnabled) 1 else 0)
        parcel.writeInt(id)
        parcel.writeInt(if (internetEnabled) 1 else 0)
        parcel.writeInt(if (paymentsEnabled) 1 else 0)
        parcel.writeString(updatedAt)
        parcel.writeInt(if (vendorEnabled) 1 else 0)
        parcel.writeInt(if (walmartEnabled) 1 else 0)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the creator through a static field named CREATOR, which naming this
     * companion object supplies.
     */
    companion object CREATOR : Parcelable.Creator<BuildingFeatures> {
        override fun createFromParcel(parcel: Parcel): BuildingFeatures {
            return BuildingFeatures(parcel)
        }

        override fun newArray(size: Int): Array<BuildingFeatures?> {
            // Yields an array of nulls of the requested size for the caller to fill.
            return arrayOfNulls(size)
        }
    }
}
