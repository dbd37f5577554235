/*
 * Gson model for a lock fob reply, holding the KeyFob list found under "fobs".
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.model.KeyFob
import com.google.gson.annotations.SerializedName

data class GetLockFobsResponse(
    @SerializedName("fobs") val fobs: List<KeyFob>
) : BaseResponse()
