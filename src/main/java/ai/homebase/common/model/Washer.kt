/*
 * A Device whose parcel form carries only its WasherProperties: writeToParcel writes that one
 * object and CREATOR rebuilds the Washer from it. The nested objects hold string codes for modules
 * and machine states.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Washer(@field:SerializedName("properties")
             val properties: WasherProperties) : Device() {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(properties, 0)
    }

    object Modules {
        const val MAIN = "main"
        const val MINI = "mini"
    }

    object States {
        const val COMPLETED_STATE = "COMPLETED"
        const val IN_PROGRESS_STATE = "IN_PROGRESS"
        const val PAUSED_STATE        = "PAUSED"
        const val ERROR_STATE         = "ERROR"
        const val SLEEP_STATE         = "SLEEP"
        const val STANDBY_STATE       = "STANDBY"
        /**
         * Power-off is reported with the code DISCONNECTED.
         */
        const val POWER_OFF_STATE     = "DISCONNECTED"
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Washer?> = object : Parcelable.Creator<Washer?> {
            // Reads properties with WasherProperties' class loader, and !! throws if the parcel
            // yields null.
            override fun createFromParcel(parcel: Parcel) = Washer(parcel.readParcelable(WasherProperties::class.java.classLoader)!!)
            override fun newArray(size: Int): Array<Washer?> = arrayOfNulls(size)
        }
    }
}
