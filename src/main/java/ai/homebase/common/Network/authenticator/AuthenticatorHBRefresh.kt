/*
 * OkHttp authenticator for the refresh call: any auth challenge logs the user out with
 * logout(true) and never retries.
 */
package ai.homebase.common.Network.authenticator

import ai.homebase.common.ApplicationProxy

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class AuthenticatorHBRefresh : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        ApplicationProxy.application.logout(true)
        return null
    }
}
