/*
 * A Parcelable RefrigeratorModule with no fields of its own, so its parcel holds only a one-int
 * presence marker that the Creator turns back into a new instance or null.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable

class Convertible : RefrigeratorModule(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Non-null marker, checked again in Creator
        parcel.writeInt(1)
    }

    class Creator : Parcelable.Creator<Convertible> {
        /**
         * Any nonzero marker builds a fresh Convertible; no other state is read.
         */
        override fun createFromParcel(parcel: Parcel): Convertible? {
            return when {
                // A 0 marker stands for a null instance
                parcel.readInt() != 0 ->
                    Convertible()
                else -> null
            }
        }

        override fun newArray(size: Int): Array<Convertible?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Convertible> = Creator()
    }
}
