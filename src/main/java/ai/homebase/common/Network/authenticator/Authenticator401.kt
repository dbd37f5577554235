/*
 * OkHttp authenticator that answers a failed response by refreshing the bearer token and retrying.
 * Calls are serialized on a class-wide lock. Only a thread whose failed token matches the stored
 * one triggers a refresh; later threads see that the stored token has changed and just retry with
 * it. A refresh saves the new token into the user's session and the shared auth header. Returning
 * null tells OkHttp to give up.
 */
package ai.homebase.common.Network.authenticator

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Tools.HomebaseRestClient
import ai.homebase.common.model.apiAccessToken
import ai.homebase.common.services.NetworkLogService
import ai.homebase.homebase.network.API.LoginService

import com.bugsnag.android.Bugsnag

import kotlinx.coroutines.runBlocking

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class Authenticator401(
        private val logService: NetworkLogService
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        synchronized(Authenticator401::class.java) {
            logService.logResponse(response)

            // Requests sent without a bearer token are not retried.
            if (!isRequestWithAccessToken(response)) {
                return null
            }

            val user = ApplicationProxy.application.user
            user?.let {
                val sessionData = it.sessionData
                sessionData?.let {
                    var apiAccessToken = user.apiAccessToken

                    val currentAccessToken = response.request()
                            .headers()["Authorization"]?.removePrefix("Bearer ")

                    // Refresh only if the failed request used the current stored token; otherwise
                    // another thread has already refreshed, and the request is resent with the
                    // newer token.
                    if (currentAccessToken == apiAccessToken) {
                        val callRefreshToken = runBlocking { LoginService.getRefreshInstance().postUserAuthenticateRefresh() }
                        val body = callRefreshToken.body()
                        if (body != null) {
                            Bugsnag.leaveBreadcrumb("Updating auth token..")
                            apiAccessToken = body.token

                            it.accessToken = body
                            user.sessionData = it

                            ApplicationProxy.application.updateUser(user)

                            HomebaseRestClient.initAuthHeader(body.token)
                        }
                    }

                    // If the refresh returned no body, this resends the previously stored token.
                    return newRequestWithAccessToken(response.request(), apiAccessToken)
                }
                // Reached only when the user has no session data: log out and give up.
                ApplicationProxy.application.logout()
            }
            return null
        }
    }

    private fun isRequestWithAccessToken(response: Response): Boolean {
        val header = response.request().headers()["Authorization"]
        return header != null && header.startsWith("Bearer")
    }

    private fun newRequestWithAccessToken(request: Request, accessToken: String?): Request {
        return request.newBuilder()
                .header("Authorization", "Bearer $accessToken")
                .build()
    }


}
