/*
 * Stands for a response that has no fields beyond those of BaseResponse.
 */
package ai.homebase.common.Network.response

import ai.homebase.common.Network.util.BaseResponse

class EmptyResponse : BaseResponse()
