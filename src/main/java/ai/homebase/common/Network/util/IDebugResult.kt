/*
 * Callbacks DebugCallbackWrapper invokes with a raw success body, its headers, or an error body
 * and status code.
 */
package ai.homebase.common.Network.util

import okhttp3.Headers
import okhttp3.ResponseBody

interface IDebugResult<T : ResponseBody> {
    fun onSuccess(body: T)
    fun onSuccess(body: T, headers: Headers)
    fun onFailure(errorBody: ResponseBody, code: Int)
}
