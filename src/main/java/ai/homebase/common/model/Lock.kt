/*
 * Models a lock device whose state comes from an optional LockProperties, and its lock and auth
 * checks fall back to false when that is absent. The label decides the lock type. Nested objects
 * hold the fixed battery, bolt-status and online-status values that other code compares against.
 * Parceling writes a presence flag before the properties, so a missing set comes back as null.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Lock constructor(
    @SerializedName("properties") var properties: LockProperties?
) : Device() {

    val isLocked: Boolean
        get() = properties?.locked ?: false

    val isUnlocked: Boolean
        get() = !isLocked

    /**
     * Only the exact label "telmetia-lock" matches, and case matters.
     */
    val isSchlageLock: Boolean
        get() = label == "telmetia-lock"

    /**
     * Matching is exact and case-sensitive: "Kevo" gives Kevo, while "kevo" or any unlisted label
     * gives Other.
     */
    val type: LockType
        get() = when (label) {
            "telmetia-lock" -> LockType.Schlage
            "Kevo" -> LockType.Kevo
            "Brivo" -> LockType.Brivo
            "smartthings-lock" -> LockType.SmartThings
            else -> LockType.Other
        }

    fun isAuthRequired(): Boolean {
        return properties?.isAuthRequired() ?: false
    }

    /**
     * When properties is null this does nothing, so isLocked stays false.
     */
    fun setLocked(isLocked: Boolean) {
        properties?.locked = isLocked
    }

    object BatteryLevel {
        const val Critical = 1
    }

    object BoltStatus {
        const val UNKNOWN = "Unknown"
        const val NEEDS_AUTH = "Needs Auth"
        const val ACCESS_DENIED = "Access Denied"
    }

    object OnlineStatus {
        const val ONLINE = "online"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        properties?.let {
            // The 1 or 0 flag must come first, since Creator reads it to decide whether any
            // properties follow.
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    class Creator : Parcelable.Creator<Lock> {
        override fun createFromParcel(parcel: Parcel): Lock {
            val properties: LockProperties? = if (parcel.readInt() == 0) {
                null
            } else {
                LockProperties.CREATOR.createFromParcel(parcel)
            }

            return Lock(properties)
        }

        override fun newArray(size: Int): Array<Lock?> {
            return arrayOfNulls(size)
        }
    }

    companion object CREATOR : Parcelable.Creator<Lock> {
        override fun createFromParcel(parcel: Parcel): Lock {
            return Creator().createFromParcel(parcel)
        }

        override fun newArray(size: Int): Array<Lock?> {
            return Creator().newArray(size)
        }
    }
}
