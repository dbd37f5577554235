package ai.homebase.common.model

import ai.homebase.common.model.interface_.ISpace

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * This class is used as a model for spaces. It has many necessary fields for Space
 * objects. This class is `Parcelable` so that it can be written to a `Parcel`.
 */
data class Space(
    @SerializedName("access_type")
    val accessType: String,
    @SerializedName("building_id")
    val buildingId: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("deleted_at")
    val deletedAt: String?,
    @SerializedName("description")
    val description: String,
    @SerializedName("floor")
    val floor: String,
    @SerializedName("hub")
    val hub: HubX,
    @SerializedName("hub_id")
    val hubId: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("space_name")
    val spaceName: String,
    @SerializedName("updated_at")
    val updatedAt: String

): Parcelable, ISpace{
    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other. The !! reads throw if a null string was written; only deletedAt may
     * come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(HubX::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override val spaceBuilding: Int get() = buildingId
    override val spaceId: Int get() = id
    override val spaceHub: HubX get() = hub
    override val name: String get() = spaceName

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessType)
        parcel.writeInt(buildingId)
        parcel.writeString(createdAt)
        parcel.writeString(deletedAt)
        parcel.writeString(description)
        parcel.writeString(floor)
        // The hub is written at this position, and the parcel constructor reads it back
        // with readParcelable at the same point.
        parcel.writeParcelable(hub, 0)
        parcel.writeInt(hubId)
        parcel.writeInt(id)
        parcel.writeString(spaceName)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's creator through this CREATOR field, so it keeps that name.
     */
    companion object CREATOR : Parcelable.Creator<Space> {
        override fun createFromParcel(parcel: Parcel): Space {
            return Space(parcel)
        }

        override fun newArray(size: Int): Array<Space?> {
            return arrayOfNulls(size)
        }
    }
}
