/*
 * Retrofit endpoints that list the user's activations and revoke one by id, each returning an
 * RxJava Observable of the raw Response; the instance getter creates a new proxy from the shared
 * Retrofit on every read.
 */
package ai.homebase.common.Network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.common.Network.response.GetUserIntegrationsResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

interface WalmartAPI {

    companion object {
        val instance: WalmartAPI
            get() = RetroService.retrofit.create(WalmartAPI::class.java)
    }

    @GET("user/activations")
    fun getUserActivations(): Observable<Response<GetUserIntegrationsResponse>>

    @DELETE("user/activation/{activationId}")
    fun revokeUserActivation(@Path("activationId") activationId: String): Observable<Response<EmptyResponse>>

}
