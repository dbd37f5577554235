/*
 * Holds the state of one lock as Gson maps it, with a lockedValue override behind the locked
 * property. Auth checks compare the bolt status with the strings in Lock.BoltStatus. Parceling
 * writes every field in a fixed order that Creator reads back in the same order. It writes the
 * resolved locked value, so a rebuilt instance always has lockedValue set.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LockProperties(
    @SerializedName("battery_level") val batteryLevel: Int,
    @SerializedName("bolt_status") val boltStatus: String,
    @SerializedName("id") val id: String,
    @SerializedName("lock_type") val lockType: String,
    @SerializedName("name") val name: String,
    @SerializedName("schedule") val schedule: String,
    @SerializedName("online_status") val onlineStatus: String,
    @SerializedName("requires_update") val requiresUpdate: Boolean,
    @SerializedName("last_database_sync") var lastDatabaseSync: String?,
    private var lockedValue: Boolean? = null
) : Parcelable {

    /**
     * Gson fills the fields without running the constructor, so lockedValue is null for a server
     * response and locked then follows the bolt status; a value set or parceled later is kept.
     */
    var locked: Boolean
        get() = lockedValue ?: (boltStatus == "locked" || boltStatus == "Locked")
        set(value) { lockedValue = value }

    /**
     * True only for the exact strings "Needs Auth" or "Access Denied"; any other bolt status,
     * including "Unknown", gives false.
     */
    fun isAuthRequired(): Boolean =
        boltStatus == Lock.BoltStatus.NEEDS_AUTH || boltStatus == Lock.BoltStatus.ACCESS_DENIED

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(batteryLevel)
        parcel.writeString(boltStatus)
        parcel.writeString(id)
        parcel.writeString(lockType)
        parcel.writeString(name)
        parcel.writeString(schedule)
        parcel.writeString(onlineStatus)
        parcel.writeInt(if (requiresUpdate) 1 else 0)
        // writeString accepts null, which is why lastDatabaseSync alone is read back without !! in
        // Creator.
        parcel.writeString(lastDatabaseSync)
        // Writes the resolved value. With lockedValue null and bolt status "Locked", this writes
        // 1, and the rebuilt object holds true as an explicit override.
        parcel.writeInt(if (locked) 1 else 0)
    }

    class Creator : Parcelable.Creator<LockProperties> {
        override fun createFromParcel(parcel: Parcel): LockProperties {
            // Values are read in write order. The six required strings are forced with !!, so a
            // null in any of them throws.
            return LockProperties(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<LockProperties?> {
            return arrayOfNulls(size)
        }
    }

    companion object CREATOR : Parcelable.Creator<LockProperties> {
        override fun createFromParcel(parcel: Parcel): LockProperties {
            return Creator().createFromParcel(parcel)
        }

        override fun newArray(size: Int): Array<LockProperties?> {
            return Creator().newArray(size)
        }
    }
}
