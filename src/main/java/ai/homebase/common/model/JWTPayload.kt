package ai.homebase.common.model

import ai.homebase.common.Tools.Logger

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Description: This model holds the JWT token payload information
 */
@Parcelize
data class JWTPayload(
        @SerializedName("exp") val expiresAt: Int,
        @SerializedName("iat") val issuedAt: Int,
        @SerializedName("iss") val issuedBy: String,
        @SerializedName("jti") val jti: String,
        @SerializedName("nbf") val nbf: Int,
        @SerializedName("sub") val sub: String

) : Parcelable {

    companion object {
        /**
         * 10 * 60 * 1000 = 600,000, which is ten minutes in milliseconds.
         */
        const val TEN_MINUTES_MS = 10 * 60 * 1000
    }

    /**
     * Validates if JWTPayload is near expiration or has surpassed expiration
     * @return {true} if less than 10 minutes until expiration
     */
    fun isWithinRefreshPeriod(): Boolean {
        Logger.error("DEBUGGING :: Expire{${(expiresAt - TEN_MINUTES_MS)}} -> Now{${System.currentTimeMillis()}")
        // True once the clock passes expiresAt minus 600,000. The difference is computed in Int
        // and widened to Long only for the comparison.
        return ((expiresAt - TEN_MINUTES_MS) < System.currentTimeMillis())
    }
}
