/*
 * Gson reads the nested "version" JSON object into a Version value inside a BaseResponse subclass.
 */
package ai.homebase.homebase.network.Response

import ai.homebase.common.Network.util.BaseResponse
import com.google.gson.annotations.SerializedName

data class GetVersionResponse(
    @SerializedName("version")
    val version: Version
) : BaseResponse()
