/*
 * Maps one recurring charge from JSON through Gson, with amount as an integer and timestamps kept
 * as raw strings.
 */
package ai.homebase.homebase.network.Response

import com.google.gson.annotations.SerializedName

/**
 * deletedAt is typed Any, so Gson fills it with whatever type the JSON holds, and isEditable
 * arrives as an integer rather than a boolean.
 */
data class RecurringCharge(
    @SerializedName("amount")
    val amount: Int,
    @SerializedName("balance_id")
    val balanceId: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("deleted_at")
    val deletedAt: Any,
    @SerializedName("description")
    val description: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("is_editable")
    val isEditable: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("transactable_type")
    val transactableType: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
