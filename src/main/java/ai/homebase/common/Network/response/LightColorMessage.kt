/*
 * Light color payload read from the JSON "color" key; it does not extend BaseResponse.
 */
package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

data class LightColorMessage(
    @SerializedName("color")
    val color: String
)
