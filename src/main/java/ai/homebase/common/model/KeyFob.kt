/*
 * Holds one key fob record that Gson fills from the snake_case JSON keys named below.
 */
package ai.homebase.common.model

import ai.homebase.common.model.enum_.ActorType

import com.google.gson.annotations.SerializedName

/**
 * Unlike the other models here, it is not Parcelable.
 */
data class KeyFob(
        @SerializedName("actor_type") val actorType: ActorType,
        @SerializedName("card_number") val cardNumber: String,
        @SerializedName("full_name") val fullName: String
)
