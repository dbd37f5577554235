/*
 * Retrofit endpoints for uploading a tenant's profile image and fetching a lease file; each call
 * returns an RxJava Observable of the raw Response, so callers can check status codes.
 */
package ai.homebase.common.Network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.EmptyResponse

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface TenantService {


    companion object {
        /**
         * This is a getter, not a stored value: every read asks the shared Retrofit to create a
         * fresh proxy.
         */
        val instance: TenantService
            get() = RetroService.retrofit.create(TenantService::class.java)
    }

    @Multipart
    @POST("tenant/{userId}/updateImage")
    fun postProfileImage(@Path("userId") userId: Int,
                         @Part("tenant_id") tenantId: Int,
                         @Part("layer_id") layerId: String,
                         @Part image: MultipartBody.Part): Observable<Response<EmptyResponse>>

    @GET("file/{fileId}")
    fun getLeaseDocument(@Path("fileId") fileId: String,
                         @Query("tenant_id") tenantId: Int): Observable<Response<EmptyResponse>>
}
