package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The processor that handles a funding source's payments.
 */
data class PaymentProcessor(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Written inline inside the owner's parcel; createFromParcel reads in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<PaymentProcessor> {
        override fun createFromParcel(parcel: Parcel): PaymentProcessor = with(parcel) {
            PaymentProcessor(
                id = readInt(),
                name = readString()!!
            )
        }

        override fun newArray(size: Int): Array<PaymentProcessor?> = arrayOfNulls(size)
    }
}
