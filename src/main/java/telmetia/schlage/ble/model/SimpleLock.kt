/*
 * Lock summary that can cross Android Parcel boundaries: writeToParcel writes name, serial number
 * and model type name as three strings, and Creator reads them back in the same order.
 */
package telmetia.schlage.ble.model

import telmetia.schlage.ble.enums.ModelType
import android.os.Parcel
import android.os.Parcelable

data class SimpleLock(val name: String, val serialNumber: String, val modelType: ModelType) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(serialNumber)
        parcel.writeString(modelType.name)
    }

    class Creator : Parcelable.Creator<SimpleLock?> {
        override fun createFromParcel(parcel: Parcel): SimpleLock? {
            // A null string, or a model name that is not a constant, throws here.
            return SimpleLock(parcel.readString()!!, parcel.readString()!!, ModelType.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<SimpleLock?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Makes CREATOR a static field, which Android's Parcelable lookup needs.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleLock?> = Creator()
    }
}
