/*
 * Carries a roommate parsed by Gson from JSON and sends it between Android components through
 * hand-written parcelling.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A tenant who shares a lease.
 */
data class Roommate(
    @SerializedName("id")
    val id: Int,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("email")
    val email: String?
) : Parcelable {
    /**
     * Joined with one space, so an empty lastName still leaves a trailing space, e.g. "Ana ".
     */
    val fullName: String
        get() = "$firstName $lastName"

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    /**
     * Written inline inside the owner's parcel; createFromParcel reads in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(firstName)
        writeString(lastName)
        writeString(email)
    }

    companion object CREATOR : Parcelable.Creator<Roommate> {
        override fun createFromParcel(parcel: Parcel): Roommate = with(parcel) {
            // A parcel holding null for either name throws NullPointerException here through !!;
            // only email may read back null.
            Roommate(
                id = readInt(),
                firstName = readString()!!,
                lastName = readString()!!,
                email = readString()
            )
        }

        override fun newArray(size: Int): Array<Roommate?> = arrayOfNulls(size)
    }
}
