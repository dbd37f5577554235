package ai.homebase.common.services

import ai.homebase.common.Tools.Logger

import okhttp3.Request
import okhttp3.Response

/**
 * Logs the calls of the REST clients: method and URL of each request, code and URL of each
 * response. Bodies are not read, so the call can still consume them.
 */
class NetworkLogService {

    fun logRequest(request: Request) {
        Logger.debug("--> ${request.method()} ${request.url()}")
    }

    fun logResponse(response: Response) {
        Logger.debug("<-- ${response.code()} ${response.request().method()} ${response.request().url()}")
    }
}
