/*
 * Gson-mapped reply to a light color request, holding an id and a color message; isSuccess reads
 * that message's color field.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse

import com.google.gson.annotations.SerializedName

data class PostLightColorResponse(
        @SerializedName("id") val id: String,
        @SerializedName("message") val message: LightColorMessage

) : BaseResponse() {

    fun isSuccess() : Boolean {
        // Case-sensitive exact match: "OK" or any other text returns false.
        return message.color == "ok"
    }
}
