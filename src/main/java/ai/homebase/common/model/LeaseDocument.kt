/*
 * Holds one file record attached to a lease, as Gson maps it from JSON, and copies it through an
 * Android Parcel. Lease writes and reads these inline inside its own parcel, so this field order
 * is part of the Lease parcel layout.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LeaseDocument(
    @SerializedName("admin_id")
    val adminId: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("created_by")
    val createdBy: String,
    @SerializedName("deleted_at")
    val deletedAt: String?,
    @SerializedName("file_name")
    val fileName: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("private")
    val isPrivate: Boolean,
    @SerializedName("updated_at")
    val updatedAt: String,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(adminId)
        writeString(createdAt)
        writeString(createdBy)
        writeString(deletedAt)
        writeString(fileName)
        writeString(id)
        // Parcel has no boolean write here, so the flag is stored as 1 or 0.
        writeInt(if (isPrivate) 1 else 0)
        writeString(updatedAt)
    }

    companion object CREATOR: Parcelable.Creator<LeaseDocument> {
        /**
         * Reads in the write order. Any nonzero int becomes true, and a null required string
         * throws at its !!.
         */
        override fun createFromParcel(parcel: Parcel): LeaseDocument = with(parcel) {
            LeaseDocument(
                adminId = readInt(),
                createdAt = readString()!!,
                createdBy = readString()!!,
                deletedAt = readString(),
                fileName = readString()!!,
                id = readString()!!,
                isPrivate = if (readInt() == 0) false else true,
                updatedAt = readString()!!,
            )
        }

        override fun newArray(size: Int): Array<LeaseDocument?> {
            return arrayOfNulls(size)
        }
    }

}
