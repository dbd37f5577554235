/*
 * Attaches the stored refresh token, not the access token, as a Bearer Authorization header on
 * requests from the refresh client.
 */
package ai.homebase.common.Network

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Tools.Logger
import ai.homebase.common.model.apiRefreshToken

import okhttp3.Interceptor
import okhttp3.Response

internal object RefreshAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val refreshToken = ApplicationProxy.application.user?.apiRefreshToken
        // Only null is rejected here: an empty refresh token still yields a header of just "Bearer
        // ".
        if (refreshToken != null) {
            builder.addHeader(RetroService.AuthConstants.Authorization, "${RetroService.AuthConstants.Bearer}$refreshToken")
        } else {
            Logger.error("Whats going on here? :: $refreshToken")
        }
        return chain.proceed(builder.build())
    }

}
