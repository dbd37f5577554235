package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

/**
 * BuildingAddress
 *
 * A representation of an address
 *
 * @property address1: The building address line 1
 * @property address2: The building address line 2
 * @property location: The 'city, state zip' line
 */
data class BuildingAddress(
        @SerializedName("address_1") val address1: String,
        @SerializedName("address_2") val address2: String?,
        @SerializedName("location") val location: String)
