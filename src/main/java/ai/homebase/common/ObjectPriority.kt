package ai.homebase.common

import com.google.gson.annotations.SerializedName

/**
 * A user-chosen display order of objects such as locks: their ids, first shown first.
 */
data class ObjectPriority(
    @SerializedName("priority")
    val priority: List<Int> = listOf()
)
