/*
 * Models a filter record that Gson fills from JSON and that travels between Android components as
 * a Parcelable. A Parcel stores values by position, so the parcel constructor must read fields in
 * exactly the order writeToParcel writes them, with the nested Replaceable placed inline between
 * operatingTime and units.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Filter(
  @SerializedName("filter_status")
  val filterStatus: String,
  @SerializedName("filter_type")
  val filterType: String,
  @SerializedName("last_replaced")
  val lastReplaced: String,
  @SerializedName("operating_time")
  val operatingTime: Int,
  @SerializedName("replaceable")
  val replaceable: Replaceable,
  @SerializedName("unit")
  val units: String,
) : Parcelable {
  /**
   * A null string in any of the four string slots throws at the !! assertion.
   */
  constructor(parcel: Parcel) : this(
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readInt(),
      Replaceable.CREATOR.createFromParcel(parcel),
      parcel.readString()!!
  ) {
  }

  /**
   * The match ignores case, so "healthy" shows as "Good"; any other status is returned unchanged.
   */
  val filterStatusText: String
    get() = if (filterStatus.equals("Healthy", true)) "Good"
    else filterStatus

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(filterStatus)
    parcel.writeString(filterType)
    parcel.writeString(lastReplaced)
    parcel.writeInt(operatingTime)
    replaceable.writeToParcel(parcel, 0)
    parcel.writeString(units)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Filter> {
      override fun createFromParcel(parcel: Parcel): Filter {
        return Filter(parcel)
      }

      override fun newArray(size: Int): Array<Filter?> {
        return arrayOfNulls(size)
      }
    }
  }
}
