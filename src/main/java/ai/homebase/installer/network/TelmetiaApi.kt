/*
 * Retrofit endpoint that fetches lock types as an Observable of the full Response, with instances
 * built from TelmetiaRetroService for a given base URL.
 */
package ai.homebase.installer.network

import ai.homebase.installer.model.LockType

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET

interface TelmetiaApi {
    @GET("lock-types")
    abstract fun getLockTypes(): Observable<Response<List<LockType>>>
    companion object {
        fun getInstance(apiUrl: String): TelmetiaApi {
            return TelmetiaRetroService.getRetrofit(apiUrl)
                .create(TelmetiaApi::class.java)
        }
    }

}
