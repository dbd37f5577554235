/*
 * Hooks CallbackWrapper invokes for the success and failure outcomes of each response.
 */
package ai.homebase.common.Network.util

import okhttp3.Headers

interface IResult<T : BaseResponse> {
    fun onSuccess(body: T)
    fun onSuccess(body: T, headers: Headers)
    fun onFailure()
    fun onSuccess()
    fun onFailure(error: APIError)
}
