/*
 * Describes an event type parsed from JSON by Gson.
 */
package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

data class MyType(
    @SerializedName("active")
    val active: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("priority")
    val priority: Int,
    @SerializedName("updated_at")
    val updatedAt: String
) {
    /**
     * Gson skips static fields by default, so this companion value stays out of parsed or written
     * JSON.
     */
    companion object {
        val TYPE_RECEIVED = "Received"
    }
}
