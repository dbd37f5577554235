/*
 * Describes an access fob record that Gson parses from JSON and that is passed between Android
 * components as a Parcelable. A Parcel stores values by position, so writeToParcel and the parcel
 * constructor must list the fields in the same order and with the same types. The nested FobType
 * is written and read inline, right after facilityCode.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Fob(
    @SerializedName("bits")
    val bits: Int,
    @SerializedName("card_number")
    val cardNumber: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("deleted_at")
    val deletedAt: String?,
    @SerializedName("facility_code")
    val facilityCode: Int,
    @SerializedName("fob_type")
    val fobType: FobType,
    @SerializedName("id")
    val id: String,
    @SerializedName("portfolio_id")
    val portfolioId: Int,
    @SerializedName("type_id")
    val typeId: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("user_type")
    val userType: String,
) : Parcelable {
  /**
   * Only deletedAt is read without !!, so it may come back null; a null in any other string slot
   * throws here.
   */
  constructor(parcel: Parcel) : this(
      parcel.readInt(),
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readString(),
      parcel.readInt(),
      FobType.CREATOR.createFromParcel(parcel),
      parcel.readString()!!,
      parcel.readInt(),
      parcel.readString()!!,
      parcel.readString()!!,
      parcel.readInt(),
      parcel.readString()!!
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(bits)
    parcel.writeString(cardNumber)
    parcel.writeString(createdAt)
    parcel.writeString(deletedAt)
    parcel.writeInt(facilityCode)
    // Delegating to FobType places its four strings inline in this parcel, where FobType.CREATOR
    // reads them back in the constructor.
    fobType.writeToParcel(parcel, 0)
    parcel.writeString(id)
    parcel.writeInt(portfolioId)
    parcel.writeString(typeId)
    parcel.writeString(updatedAt)
    parcel.writeInt(userId)
    parcel.writeString(userType)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Fob> {
      override fun createFromParcel(parcel: Parcel): Fob {
        return Fob(parcel)
      }

      override fun newArray(size: Int): Array<Fob?> {
        return arrayOfNulls(size)
      }
    }
  }
}
