/*
 * Parcels a Fridge by writing only the marker int 1, and reading any nonzero marker builds a new
 * Fridge.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable

class Fridge : RefrigeratorModule(), Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(1)
  }

  override fun describeContents(): Int = 0

  companion object CREATOR : Parcelable.Creator<Fridge> {
    override fun createFromParcel(parcel: Parcel): Fridge? {
      // A zero marker yields null instead of a Fridge.
      return if (parcel.readInt() != 0) Fridge() else null
    }

    override fun newArray(size: Int): Array<Fridge?> {
      return arrayOfNulls(size)
    }
  }
}
