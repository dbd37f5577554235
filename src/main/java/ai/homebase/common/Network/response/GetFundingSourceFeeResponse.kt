/*
 * Reads a funding source fee from "fee_amount", which stays 0 when the key is missing.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse
import com.google.gson.annotations.SerializedName

class GetFundingSourceFeeResponse(
    @SerializedName("fee_amount") val fee: Int = 0
) : BaseResponse()
