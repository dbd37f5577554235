/*
 * Names a fob's type as Gson parses it from JSON, and flattens it into a Parcel either on its own
 * or inline inside a Fob. The four strings are read back in the order they are written.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FobType(
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("updated_at")
    val updatedAt: String,
) : Parcelable {
  constructor(parcel: Parcel) : this(
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString()!!
  ) {
  }

  /**
   * Fob.writeToParcel calls this directly, so this field order is also part of Fob's parcel
   * layout.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(createdAt)
    parcel.writeString(id)
    parcel.writeString(name)
    parcel.writeString(updatedAt)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<FobType> {
      override fun createFromParcel(parcel: Parcel): FobType {
        return FobType(parcel)
      }

      override fun newArray(size: Int): Array<FobType?> {
        return arrayOfNulls(size)
      }
    }
  }
}
