/*
 * Fetches mobile credential info for a user through a Retrofit built by
 * RetrofitService.getRetrofit for each RestClientData, not through the shared RetroService.
 */
package ai.homebase.common.Network.API

import ai.homebase.common.Network.response.MobileAccessInfo

import telmetia.schlage.ble.model.RestClientData
import telmetia.schlage.ble.network.RetrofitService

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface TelmetiaUserApi {
    companion object : RetrofitService() {
        fun getInstance(restClient: RestClientData): TelmetiaUserApi {
            return getRetrofit(restClient).create(TelmetiaUserApi::class.java)
        }
    }

    /**
     * The leading slash makes this path resolve from the host root, dropping any path segment in
     * the base URL.
     */
    @GET("/users/{userId}/mobile-credential-info")
    fun getMobileAccessInformation(@Path("userId") userId: String): Observable<Response<MobileAccessInfo>>

}
