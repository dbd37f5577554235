/*
 * Holds a person record decoded by Gson, each SerializedName mapping a snake_case JSON key onto a
 * camelCase property.
 */
package ai.homebase.homebase.network.Response

import com.google.gson.annotations.SerializedName

/**
 * deletedAt is typed Any, so Gson keeps whatever JSON value arrives in its generic parsed form.
 */
data class Actorable(
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("deleted_at")
    val deletedAt: Any,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("image_link")
    val imageLink: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
