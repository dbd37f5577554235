/*
 * Sets the login client's Authorization header to a fixed credential string, Base64-encoded,
 * before forwarding the request.
 */
package ai.homebase.common.Network

import android.util.Base64

import okhttp3.Interceptor
import okhttp3.Response

internal object LoginAuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()

        val basicStr = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET"
        // NO_WRAP keeps the output on one line; a trailing line break would make the header value
        // invalid.
        val token = Base64.encodeToString(basicStr.toByteArray(), Base64.NO_WRAP)
        if (token != null && token.isNotEmpty()) {
            builder.addHeader(RetroService.AuthConstants.Authorization, token)
        }

        return chain.proceed(builder.build())
    }

}
