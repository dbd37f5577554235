/*
 * Models a tenant's invitation to a community event, parsed by Gson from snake_case keys, ordered
 * by invite id and passed between Android components as a Parcelable. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them, with a 1/0 presence flag before the
 * optional nested event.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Date

data class CommunityEventInvite(
    @SerializedName("community_event")
    val communityEvent: CommunityEvent?,
    @SerializedName("community_event_id")
    val communityEventId: Int,
    @SerializedName("created_at")
    val createdAt: Date,
    @SerializedName("deleted_at")
    val deletedAt: Date?,
    @SerializedName("id")
    val id: Int,
    @SerializedName("state")
    var state: String,
    @SerializedName("tenant_id")
    val tenantId: Int,
    @SerializedName("updated_at")
    val updatedAt: Date
) : Comparable<CommunityEventInvite>, Parcelable {

    /**
     * Any state outside the first three States values, including NOT_RESPONDED, an empty string or
     * an unknown server value, falls to the else branch and gives No response.
     */
    val statusText: String
        get() {
            val statusText: String

            when (state) {
                States.STATUS_GOING -> {
                    statusText = "Going"
                }
                States.STATUS_MAYBE -> {
                    statusText = "Maybe"
                }
                States.STATUS_NOT_GOING -> {
                    statusText = "Can't go"
                }
                else -> {
                    statusText = "No response"
                }
            }

            return statusText
        }

    /**
     * Compares by id alone, so sorting gives ascending id order and invites with equal ids rank as
     * equal whatever their other fields.
     */
    override fun compareTo(other: CommunityEventInvite) = id.compareTo(other.id)

    /**
     * Unparcels a CommunityEvent only when the leading flag is nonzero; state is asserted non-null
     * because writeToParcel writes the non-null state property.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) CommunityEvent.CREATOR.createFromParcel(parcel) else null,
        parcel.readInt(),
        parcel.readSerializable() as Date,
        parcel.readSerializable() as Date?,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readSerializable() as Date
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (communityEvent != null) {
            parcel.writeInt(1)
            communityEvent.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(communityEventId)
        parcel.writeSerializable(createdAt)
        parcel.writeSerializable(deletedAt)
        parcel.writeInt(id)
        parcel.writeString(state)
        parcel.writeInt(tenantId)
        parcel.writeSerializable(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Raw state strings; statusText checks only the first three.
     */
    object States {
        const val STATUS_GOING = "going"
        const val STATUS_MAYBE = "maybe"
        const val STATUS_NOT_GOING = "not_going"
        const val NOT_RESPONDED = "not responded"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CommunityEventInvite> {
            override fun createFromParcel(parcel: Parcel) = CommunityEventInvite(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CommunityEventInvite>(size)
        }
    }
}
