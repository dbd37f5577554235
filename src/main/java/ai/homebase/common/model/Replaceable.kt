/*
 * Holds one replaceable-part record for a device, filled by Gson from the snake_case JSON keys and
 * passed between Android components as a Parcelable. writeToParcel flattens the fields in a fixed
 * order and CREATOR.createFromParcel reads them back in that same order. The nested
 * DeviceReplaceableType is written and read inline through its own writeToParcel and CREATOR, so
 * any change to the field list must be made in both methods together.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Replaceable(
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("deleted_at")
    val deletedAt: String?,
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("device_replaceable_type")
    val deviceReplaceableType: DeviceReplaceableType,
    @SerializedName("device_replaceable_type_id")
    val deviceReplaceableTypeId: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("last_replaced")
    val lastReplaced: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("updated_at")
    val updatedAt: String
): Parcelable {
    /**
     * Returns 0 because the flattened form holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(createdAt)
            // deletedAt is the one nullable field; writeString takes null and readString gives it
            // back as null.
            writeString(deletedAt)
            writeString(deviceId)
            // Written inline with flags 0 and no class-name prefix, so the reader must call
            // DeviceReplaceableType.CREATOR directly at this exact position.
            deviceReplaceableType.writeToParcel(this, 0)
            writeInt(deviceReplaceableTypeId)
            writeString(id)
            writeString(lastReplaced)
            writeString(status)
            writeString(updatedAt)
        }
    }

    companion object CREATOR : Parcelable.Creator<Replaceable> {
        /**
         * Each non-null String is read with !!, so a null at one of those positions throws a
         * NullPointerException instead of building a partial object.
         */
        override fun createFromParcel(parcel: Parcel): Replaceable {
            return Replaceable(
                createdAt = parcel.readString()!!,
                deletedAt = parcel.readString(),
                deviceId = parcel.readString()!!,
                deviceReplaceableType = DeviceReplaceableType.CREATOR.createFromParcel(parcel),
                deviceReplaceableTypeId = parcel.readInt(),
                id = parcel.readString()!!,
                lastReplaced = parcel.readString()!!,
                status = parcel.readString()!!,
                updatedAt = parcel.readString()!!
            )
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<Replaceable?> {
            return arrayOfNulls(size)
        }
    }
}
