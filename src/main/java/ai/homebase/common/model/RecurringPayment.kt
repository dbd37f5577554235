/*
 * Holds one recurring payment as Gson maps it from JSON through the serialized names, and flattens
 * it into an Android Parcel so it can pass between components. writeToParcel emits the eleven
 * fields in declaration order. The Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RecurringPayment(
    @SerializedName("id") val id: String,
    @SerializedName("amount") val amount: Int,
    @SerializedName("recurs_on_day") val recursOnDay: Int,
    @SerializedName("balance_id") val balanceID: String,
    @SerializedName("tenant_funding_source_id") val fundingSourceID: Int,
    @SerializedName("tenant_id") val tenantID: Int,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("updated_at") val updated_at: String,
    @SerializedName("deleted_at") val deleted_at: String?,
    @SerializedName("last_charged_on") val last_charged_on: String,
    @SerializedName("starts_on") val starts_on: String
) : Parcelable {
    /**
     * Reads must follow the exact order and types of writeToParcel. Reordering either side shifts
     * every later field. deleted_at is null until the payment is deleted, so it is read back
     * without !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(amount)
        parcel.writeInt(recursOnDay)
        parcel.writeString(balanceID)
        parcel.writeInt(fundingSourceID)
        parcel.writeInt(tenantID)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        // writeString accepts null, so a null deleted_at comes back as null on the read side.
        parcel.writeString(deleted_at)
        parcel.writeString(last_charged_on)
        parcel.writeString(starts_on)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this creator through the static CREATOR field when unparceling, and
     * createFromParcel hands the parcel to the secondary constructor.
     */
    companion object CREATOR : Parcelable.Creator<RecurringPayment> {
        override fun createFromParcel(parcel: Parcel): RecurringPayment {
            return RecurringPayment(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill
         * when it unparcels a typed array.
         */
        override fun newArray(size: Int): Array<RecurringPayment?> {
            return arrayOfNulls(size)
        }
    }
}
