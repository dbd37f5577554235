/*
 * Holds a lock type read from camelCase JSON keys; it extends BaseResponse so it can be used
 * wherever that response type is expected.
 */
package ai.homebase.installer.model

import ai.homebase.common.Network.util.BaseResponse
import com.google.gson.annotations.SerializedName

data class LockType(
    @SerializedName("advertisementValue")
    val advertisementValue: String,
    @SerializedName("createdAt")
    val createdAt: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("updatedAt")
    val updatedAt: String
) : BaseResponse()
