/*
 * Holds a building's id and name as Gson maps them from JSON.
 */
package ai.homebase.common.model

import com.google.gson.annotations.SerializedName

data class FilterBuilding(
  @SerializedName("building_id")
  val buildingId: Int,
  @SerializedName("building_name")
  val buildingName: String
)
