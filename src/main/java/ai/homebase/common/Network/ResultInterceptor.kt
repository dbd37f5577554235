/*
 * Logs each response through the shared log service after the rest of the chain has produced it.
 */
package ai.homebase.common.Network

import okhttp3.Interceptor
import okhttp3.Response

internal object ResultInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        RetroService.logService.logResponse(response)
        return response
    }

}
