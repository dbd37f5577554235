package ai.homebase.common.model

import ai.homebase.common.Network.util.BaseResponse

import com.google.gson.annotations.SerializedName

/**
 * The filter options the server offers for a feed: its buildings and its notification types.
 * The user's choice among them is NotificationVM.FilterData.
 */
data class NotificationFilterData(
    @SerializedName("buildings")
    val buildings: List<FilterBuilding> = listOf(),
    @SerializedName("filters")
    val filters: List<String> = listOf()
) : BaseResponse()
