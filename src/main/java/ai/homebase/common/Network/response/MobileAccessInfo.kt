/*
 * Carries mobile access data: Gson fills the JWT fields, the badge number and the lock list from
 * their JSON keys.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * A plain class rather than a data class, so it gets no generated equals, hashCode, copy or
 * toString.
 */
class MobileAccessInfo(
  @SerializedName("jwtId")
  val jwtId: String,
  @SerializedName("integrationId")
  val integrationId: String,
  @SerializedName("jwtAccess")
  val jwtAccess: String,
  @SerializedName("badgeNumber")
  val badgeNumber: Int,
  @SerializedName("locks")
  val lockList: List<String>
  ) : BaseResponse()
