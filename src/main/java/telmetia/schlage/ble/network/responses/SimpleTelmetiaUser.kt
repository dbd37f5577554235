/*
 * Gson-mapped user with a UUID id, a name that may be null, a user type string and a list of key
 * strings.
 */
package telmetia.schlage.ble.network.responses

import com.google.gson.annotations.SerializedName

import java.util.UUID

data class SimpleTelmetiaUser(
    @SerializedName("id")
    val id: UUID,
    @SerializedName("name")
    val name: String?,
    @SerializedName("userType")
    val userType: String,
    @SerializedName("keys")
    val keys: List<String>,
)
