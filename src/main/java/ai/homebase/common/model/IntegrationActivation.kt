package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A service integration activated for a lease or user (e.g. a lock or internet provider).
 */
data class IntegrationActivation(
    @SerializedName("id")
    val id: String,
    @SerializedName("integration_id")
    val integrationId: Int,
    @SerializedName("created_at")
    val createdAt: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Written inline inside the owner's parcel; createFromParcel reads in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeInt(integrationId)
        writeString(createdAt)
    }

    companion object CREATOR : Parcelable.Creator<IntegrationActivation> {
        override fun createFromParcel(parcel: Parcel): IntegrationActivation = with(parcel) {
            IntegrationActivation(
                id = readString()!!,
                integrationId = readInt(),
                createdAt = readString()!!
            )
        }

        override fun newArray(size: Int): Array<IntegrationActivation?> = arrayOfNulls(size)
    }
}
