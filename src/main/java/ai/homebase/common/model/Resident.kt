/*
 * Holds a resident's profile as returned by the server, parsed by Gson and usable as a
 * BaseResponse, and makes it Parcelable by hand. writeToParcel writes scalar fields directly,
 * nested objects inline through their own writeToParcel, and each list as its size followed by its
 * elements. createFromParcel reads everything back in the same sequence, using each stored size to
 * know how many elements to rebuild through the element type's CREATOR. Because nothing in the
 * parcel marks where a field starts, the write order and the read order must match exactly; one
 * shifted field misreads everything after it.
 */
package ai.homebase.common.model

import ai.homebase.common.Network.util.BaseResponse

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Resident(
    @SerializedName("balance_recurring_payments")
    val balanceRecurringPayments: List<RecurringPayment>,
    @SerializedName("birthday")
    val birthday: String,
    @SerializedName("buildings")
    val buildings: List<BuildingX>,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("current_lease")
    val currentLease: Lease,
    @SerializedName("email")
    val email: String,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("fobs")
    val fobs: List<Fob>,
    @SerializedName("id")
    val id: Int,
    @SerializedName("image_link")
    val imageLink: String,
    @SerializedName("job_title")
    val jobTitle: String?,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("phone_number")
    val phoneNumber: String,
    @SerializedName("unit")
    val unit: UnitX
) : BaseResponse(), Parcelable{
    /**
     * Returns 0 because the flattened form holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // List encoding is count then elements: two recurring payments become the int 2, then
            // payment A's fields, then payment B's fields.
            writeInt(balanceRecurringPayments.size)
            balanceRecurringPayments.forEach { recurringPayment ->
                recurringPayment.writeToParcel(this, 0)
            }
            writeString(birthday)
            writeInt(buildings.size)
            buildings.forEach { buildingX ->
                buildingX.writeToParcel(this, 0)
            }
            writeString(createdAt)
            // Lease and UnitX are written inline without a null marker, so createFromParcel always
            // rebuilds both from the next bytes.
            currentLease.writeToParcel(this, 0)
            writeString(email)
            writeString(firstName)
            writeInt(fobs.size)
            fobs.forEach { fob ->
                fob.writeToParcel(this, 0)
            }
            writeInt(id)
            writeString(imageLink)
            // jobTitle is the only nullable String; readString returns it as null, while every
            // other String is read with !!.
            writeString(jobTitle)
            writeString(lastName)
            writeString(phoneNumber)
            unit.writeToParcel(this, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Resident> {
        /**
         * Reads fields in the same order writeToParcel wrote them, consuming the parcel strictly
         * front to back.
         */
        override fun createFromParcel(parcel: Parcel): Resident {
            return Resident(
                balanceRecurringPayments = parcel.readInt().let { count ->
                    ArrayList<RecurringPayment>(count).apply {
                        // The ArrayList is presized to the stored count, and this counter
                        // decrements to zero so the loop consumes that many entries; a count of 0
                        // reads nothing and yields an empty list.
                        var size: Int = count
                        while (size != 0) {
                            add(RecurringPayment.CREATOR.createFromParcel(parcel))
                            size--
                        }
                    }
                },
                birthday = parcel.readString()!!,
                buildings = parcel.readInt().let { count ->
                    ArrayList<BuildingX>(count).apply {
                        var size: Int = count
                        while (size != 0) {
                            add(BuildingX.CREATOR.createFromParcel(parcel))
                            size--
                        }
                    }
                },
                createdAt = parcel.readString()!!,
                currentLease = Lease.CREATOR.createFromParcel(parcel),
                email = parcel.readString()!!,
                firstName = parcel.readString()!!,
                fobs = parcel.readInt().let { count ->
                    ArrayList<Fob>(count).apply {
                        var size: Int = count
                        while (size != 0) {
                            add(Fob.CREATOR.createFromParcel(parcel))
                            size--
                        }
                    }
                },
                id = parcel.readInt(),
                imageLink = parcel.readString()!!,
                jobTitle = parcel.readString(),
                lastName = parcel.readString()!!,
                phoneNumber = parcel.readString()!!,
                unit = UnitX.CREATOR.createFromParcel(parcel)
            )
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<Resident?> {
            return arrayOfNulls(size)
        }
    }
}
