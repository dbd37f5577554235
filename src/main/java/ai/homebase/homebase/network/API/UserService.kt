/*
 * Retrofit declarations for the user endpoints. These cover authentication, password and email
 * changes, lease and building lookups, and sessions. Each call is resolved against the shared
 * `RetroService.retrofit` through `getInstance`. Every method wraps its body in `Response`, so a
 * non-2xx reply comes back as a response whose code the caller must check, not as an error.
 * Request bodies are the nested data classes, whose `@SerializedName` keys set the JSON names.
 */
package ai.homebase.homebase.network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.AuthenticateUserResponse
import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.common.Network.response.GetBuildingResponse
import ai.homebase.common.Network.response.GetUnitLeaseResponse
import ai.homebase.common.Network.response.GetUserPendingEmailStatus
import ai.homebase.common.Network.response.UserSessionResponse

import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UserService  {

    /**
     * Same endpoint as [getUser], but returns the raw response body.
     */
    @POST("authenticate/{userId}")
    fun getUserTest(
        @Path("userId") userId: String,
        @Body request : GetUserRequest
    ): Observable<Response<ResponseBody>>

    /**
     * Gson parses the body into `AuthenticateUserResponse`, unlike `getUserTest` on the same path.
     */
    @POST("authenticate/{userId}")
    fun getUser(
        @Path("userId") userId: String,
        @Body request : GetUserRequest
    ): Observable<Response<AuthenticateUserResponse>>

    /**
     * Setting `invalidateAllSessions` to true asks the server to end sessions; the body carries
     * the current, new and confirmation passwords.
     */
    @POST("password/reset/user/{userId}")
    fun postUserPasswordChange(@Path("userId") userId: String, @Body request: PostUserPasswordChangeRequest): Observable<Response<EmptyResponse>>

    /**
     * The tenant id is sent twice, once in the path and once as the `tenant_id` query, so callers
     * usually pass the same value to both.
     */
    @GET("tenant/{tenantId}/unit")
    fun getUnitLease(
        @Path("tenantId") tenantId: Int,
        @Query("tenant_id") tenantID: Int,
    ): Observable<Response<GetUnitLeaseResponse>>

    @GET("building/{buildingId}")
    fun getBuilding(
        @Path("buildingId") buildingId: Int,
        @Query("tenant_id") tenantID: Int,
    ): Observable<Response<GetBuildingResponse>>

    @GET("user/{userId}/email/verification/valid")
    fun getUserEmailVerificationStatus(@Path("userId") userId: String): Observable<Response<GetUserPendingEmailStatus>>

    @PUT("user/{userId}/email")
    fun putUserEmailUpdate(@Path("userId") userId: String, @Body request: UserEmailUpdateRequest): Observable<Response<EmptyResponse>>

    /**
     * Observable form; `suspendDeleteSession` hits the same endpoint from a coroutine.
     */
    @DELETE("session/{sessionId}")
    fun deleteSession(@Path("sessionId") sessionId: String): Observable<Response<EmptyResponse>>

    @DELETE("session/{sessionId}")
    suspend fun suspendDeleteSession(@Path("sessionId") sessionId: String): Response<EmptyResponse>

    @DELETE("session/all")
    fun deleteAllSessions(): Observable<Response<EmptyResponse>>

    @GET("sessions")
    fun getSessions(): Observable<Response<UserSessionResponse>>

    data class GetUserRequest(
        @SerializedName("user_type") val userType: String
    )

    /**
     * Field names differ from JSON keys, for example `currentPassword` is sent as "password".
     */
    data class PostUserPasswordChangeRequest(
        @SerializedName("password") val currentPassword: String,
        @SerializedName("password_new") val newPassword: String,
        @SerializedName("password_confirm") val confirmPassword: String,
        @SerializedName("invalidate_sessions") val invalidateAllSessions: Boolean
    )

    data class UserEmailUpdateRequest(
        @SerializedName("new_email") val email: String,
        @SerializedName("password") val password: String
    )

    companion object {
        // `create` builds a new proxy on each call, so callers may keep the returned instance.
        fun getInstance(): UserService {
            return RetroService.retrofit
            .create(UserService::class.java)
        }
    }

}
