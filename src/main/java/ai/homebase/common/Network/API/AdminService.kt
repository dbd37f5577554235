/*
 * Declares the Retrofit endpoints for admin work: loading an admin record, listing a building's
 * devices split into non-shared and shared sets for one admin, and uploading an admin's profile
 * image. getInstance builds a proxy from the shared RetroService.retrofit, so the base URL,
 * converters and call adapter all come from there. Every call returns an RxJava Observable
 * wrapping the full Response, so HTTP error codes arrive as normal emissions and callers must
 * check them.
 */
package ai.homebase.common.Network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.common.Network.response.GetAdminResponse
import ai.homebase.common.Network.response.GetBuildingDevicesResponse

import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface AdminService {
    companion object {
        /**
         * Each call creates a new proxy; nothing is cached here.
         */
        fun getInstance(): AdminService {
            return RetroService.retrofit.create(AdminService::class.java)
        }
    }

    @POST("admin/{userId}")
    fun postGetAdmin(@Path("userId") userId: Int, @Body requestBody: PostGetAdminRequest?): Observable<Response<GetAdminResponse>>

    data class PostGetAdminRequest(
            @SerializedName("admin_id") val adminId: Int,
            @SerializedName("access_token") val accessToken: String
    )

    /**
     * Gets a list of devices that are not shared in some way by an admin.
     */
    @GET("devices/building/{buildingId}/locks/non-shared")
    fun getNonSharedBuildingDevices(
            @Path("buildingId") buildingId: Int,
            @Query("admin_id") adminId: Int
    ): Observable<Response<GetBuildingDevicesResponse>>

    /**
     * Takes the same building and admin_id inputs as the non-shared call, but uses a different
     * path shape.
     */
    @GET("building/{buildingId}/devices")
    fun getSharedBuildingDevices(
            @Path("buildingId") buildingId: Int,
            @Query("admin_id") adminId: Int
    ): Observable<Response<GetBuildingDevicesResponse>>

    @Multipart
    @POST("admin/{userId}/updateImage")
    fun postProfileImage(@Path("userId") userId: Int,
                         @Part("admin_id") adminId: Int,
                         @Part image: MultipartBody.Part): Observable<Response<EmptyResponse>>
}
