package ai.homebase.common.Tools

import ai.homebase.common.Network.RetroService

/**
 * Default headers of the app's REST clients: the Authorization header of the signed-in session.
 * Authenticator401 sets it after a token refresh; logout removes it.
 */
object HomebaseRestClient {

    val headers: MutableMap<String, String> = HashMap()

    fun initAuthHeader(token: String) {
        headers[RetroService.AuthConstants.Authorization] = "${RetroService.AuthConstants.Bearer}$token"
    }

    fun removeHeaders() {
        headers.clear()
    }
}
