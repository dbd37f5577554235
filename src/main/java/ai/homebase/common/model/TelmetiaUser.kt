/*
 * Holds a user record with a nested AccessToken, filled from JSON through Gson's SerializedName
 * keys and passed between Android components as a Parcelable. Writing puts the token's own fields
 * first and then the user's eight fields, and the Parcel constructor reads them back in the same
 * sequence. deletedAt is the only nullable field and the only string read without a non-null
 * assertion.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TelmetiaUser(@SerializedName("access_token")
                        val accessToken: AccessToken,
                        @SerializedName("access_token_id")
                        val accessTokenId: String,
                        @SerializedName("actorable_id")
                        val actorableId: Int,
                        @SerializedName("actorable_type")
                        val actorableType: String,
                        @SerializedName("telmetia_application_id")
                        val telmetiaApplicationId: String,
                        @SerializedName("created_at")
                        val createdAt: String,
                        @SerializedName("deleted_at")
                        val deletedAt: String?,
                        @SerializedName("id")
                        val id: String,
                        @SerializedName("updated_at")
                        val updatedAt: String) : Parcelable {
    /**
     * AccessToken.CREATOR consumes exactly what accessToken.writeToParcel wrote, so the following
     * reads start at accessTokenId. deletedAt is read with plain readString, so a stored null
     * comes back as null rather than throwing.
     */
    constructor(parcel: Parcel) : this(
        AccessToken.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the token inline, without a class name header, so the constructor must read it
        // directly through AccessToken.CREATOR. The caller's flags are not forwarded; 0 is passed
        // instead.
        accessToken.writeToParcel(parcel, 0)
        parcel.writeString(accessTokenId)
        parcel.writeInt(actorableId)
        parcel.writeString(actorableType)
        parcel.writeString(telmetiaApplicationId)
        parcel.writeString(createdAt)
        // writeString accepts null, which readString returns as null for a record that has not
        // been deleted.
        parcel.writeString(deletedAt)
        parcel.writeString(id)
        parcel.writeString(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion's name gives the class the static CREATOR field that Parcel uses to create
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<TelmetiaUser> {
        override fun createFromParcel(parcel: Parcel): TelmetiaUser {
            return TelmetiaUser(parcel)
        }

        override fun newArray(size: Int): Array<TelmetiaUser?> {
            return arrayOfNulls(size)
        }
    }

}
