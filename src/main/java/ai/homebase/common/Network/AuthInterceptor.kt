/*
 * Adds the signed-in user's access token as a Bearer Authorization header, plus the v2 Accept
 * header when built for v2, then forwards the request.
 */
package ai.homebase.common.Network

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Tools.Logger
import ai.homebase.common.model.apiAccessToken

import okhttp3.Interceptor
import okhttp3.Response

internal class AuthInterceptor(private val isApiV2: Boolean = false): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
         // Read on each request, so a token changed on the user applies to the next call without
         // rebuilding the client.
         val token = ApplicationProxy.application.user?.apiAccessToken

        if (token != null && token.isNotEmpty()) {
            builder.addHeader(RetroService.AuthConstants.Authorization, "${RetroService.AuthConstants.Bearer}$token")
        } else {
            Logger.error("Token was null/empty")
        }

        if (isApiV2) {
            builder.addHeader("Accept", "application/vnd.homebase.v2+json")
        }

        return chain.proceed(builder.build())
    }

}
