/*
 * Fetches the app's configuration with one GET, identifying the client by platform, app version,
 * integer OS version and app identifier.
 */
package ai.homebase.homebase.network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.ApplicationConfiguration

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface GeneralService {

    /**
     * All four query values are non-null, so each request sends every parameter.
     */
    @GET("configuration")
    fun getApplicationConfiguration(
        @Query("platform") platform: String,
        @Query("version") version: String,
        @Query("os_version") osVersion: Int,
        @Query("app_identifier") appIdentifier: String
    ): Observable<Response<ApplicationConfiguration>>

    companion object {
        val instance:GeneralService
            get() = RetroService.retrofit.create(GeneralService::class.java)
    }
}
