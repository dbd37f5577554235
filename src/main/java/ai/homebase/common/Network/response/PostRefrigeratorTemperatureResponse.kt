/*
 * Gson-mapped reply to a refrigerator temperature request, pairing the returned id with a
 * temperature message.
 */
package ai.homebase.common.Network.response

import com.google.gson.annotations.SerializedName

data class PostRefrigeratorTemperatureResponse(
        @SerializedName("id") val id: String,
        @SerializedName("message") val message: TemperatureMessage
)
