/*
 * Holds a replaceable-type record parsed by Gson and passes it between Android components as a
 * Parcelable; the parcel constructor reads the five fields in the same order writeToParcel writes
 * them.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DeviceReplaceableType(
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("deleted_at") val deletedAt: String?,
    @SerializedName("id") val id: Int,
    @SerializedName("replaceable_type") val replaceableType: String,
    @SerializedName("updated_at") val updatedAt: String?
) : Parcelable {
    /**
     * Only replaceableType is asserted non-null, matching its non-null declaration; the nullable
     * timestamps may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdAt)
        parcel.writeString(deletedAt)
        parcel.writeInt(id)
        parcel.writeString(replaceableType)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Static CREATOR field that Parcelable requires; each createFromParcel call delegates to
         * the parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceReplaceableType> =
            object : Parcelable.Creator<DeviceReplaceableType> {
                override fun createFromParcel(parcel: Parcel): DeviceReplaceableType {
                    return DeviceReplaceableType(parcel)
                }

                override fun newArray(size: Int): Array<DeviceReplaceableType?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
