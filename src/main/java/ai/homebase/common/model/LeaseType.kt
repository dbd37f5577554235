/*
 * Holds a lease type's name and description as Gson maps them from JSON, and copies them through
 * an Android Parcel as five strings. Lease embeds one of these inline in its parcel and checks
 * name to set isStandard.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LeaseType(
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("updated_at")
    val updatedAt: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The reader below expects this exact order of five strings, and none of them may be null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(createdAt)
        writeString(description)
        writeString(id)
        writeString(name)
        writeString(updatedAt)
    }

    companion object CREATOR: Parcelable.Creator<LeaseType> {
        override fun createFromParcel(parcel: Parcel): LeaseType = with(parcel) {
            LeaseType(
                createdAt = readString()!!,
                description = readString()!!,
                id = readString()!!,
                name = readString()!!,
                updatedAt = readString()!!,
            )
        }

        override fun newArray(size: Int): Array<LeaseType?> = arrayOfNulls(size)
    }
}
