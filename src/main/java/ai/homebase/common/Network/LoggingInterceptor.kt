/*
 * Passes each request, unchanged, to the shared NetworkLogService before forwarding it down the
 * chain.
 */
package ai.homebase.common.Network

import okhttp3.Interceptor
import okhttp3.Response

internal object LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        RetroService.logService.logRequest(request)

        val response = chain.proceed(request)

        return response
    }
}
