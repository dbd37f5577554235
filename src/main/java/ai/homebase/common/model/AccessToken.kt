/*
 * Holds an access token record whose fields Gson maps from snake_case JSON keys, and lets Android
 * pass it between components as a Parcelable. writeToParcel writes the ten fields in declaration
 * order and the Parcel constructor reads them back in that same order, so the two lists must
 * change together.
 */
package ai.homebase.common.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AccessToken(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("access_token_provider_id") val accessTokenProviderId: Int,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("deleted_at") val deletedAt: String?,
    @SerializedName("expires_at") val expiresAt: String,
    @SerializedName("id") val id: String,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("user_id") val userId: Int,
    @SerializedName("user_type") val userType: String
) : Parcelable {
    /**
     * Reads in writeToParcel's exact order; a null for any non-null String field throws
     * NullPointerException at the !! assertion, while deletedAt and refreshToken accept null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeInt(accessTokenProviderId)
        parcel.writeString(createdAt)
        parcel.writeString(deletedAt)
        parcel.writeString(expiresAt)
        parcel.writeString(id)
        parcel.writeString(refreshToken)
        parcel.writeString(updatedAt)
        parcel.writeInt(userId)
        parcel.writeString(userType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android runtime finds it when rebuilding AccessToken from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AccessToken> {
        override fun createFromParcel(parcel: Parcel): AccessToken {
            return AccessToken(parcel)
        }

        override fun newArray(size: Int): Array<AccessToken?> {
            return arrayOfNulls(size)
        }
    }
}
