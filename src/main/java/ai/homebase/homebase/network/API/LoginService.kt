/*
 * Declares the Retrofit endpoints for authentication, sign-up, sign-out and version checks, and
 * the Gson request bodies they send. Sign-up moves through the email, verification, password and
 * personal-info endpoints, and each returns an RxJava Observable that wraps the raw Retrofit
 * Response so callers can read status codes. Refresh and the two logout calls are suspend
 * functions instead. The companion builds a proxy from one of three Retrofit instances held by
 * RetroService, so the factory a caller picks decides which configured client sends the request.
 */
package ai.homebase.homebase.network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.AuthenticateUserResponse
import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.common.model.HBToken
import ai.homebase.common.model.SignUpEmailResponse
import ai.homebase.common.model.SignUpVerifyResponse
import ai.homebase.common.model.User
import ai.homebase.homebase.network.Response.GetVersionResponse

import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Defines the abstract methods used for obtaining login data
 */
interface LoginService {
    // Authenticate and Login
    @POST("authenticate/exchange")
    fun postUserAuthExchange(@Body requestBody: AuthExchangeBody): Observable<Response<AuthenticateUserResponse>>

    @POST("authenticate")
    fun postUserAuthenticate(@Body requestBody: PostUserAuthRequest): Observable<Response<AuthenticateUserResponse>>

    /**
     * Sends no body; because it is suspend, it must be called from a coroutine and returns the
     * Response directly rather than an Observable.
     */
    @POST("authenticate/refresh")
    suspend fun postUserAuthenticateRefresh(): Response<HBToken>

    // Sign Up
    @POST("signup")
    fun postSignUpEmail(@Body requestBody: SignUpEmailRequest): Observable<Response<SignUpEmailResponse>>

    /**
     * verifyId fills the path segment while key and email become query parameters, e.g. verifyId
     * "abc", key "k" and email "e" give signup/check/email/verification/abc?key=k&email=e.
     */
    @GET("signup/check/email/verification/{verifyId}")
    fun getSignUpEmailVerified(
        @Path("verifyId") verifyId: String,
        @Query("key") key: String,
        @Query("email") email: String): Observable<Response<SignUpVerifyResponse>>

    /**
     * The path id and the body key are separate values; the key travels inside
     * SignUpResendVerificationRequest under the JSON name "key".
     */
    @POST("signup/resend/email/verification/{emailVerificationId}")
    fun postSignUpResendVerification(@Path("emailVerificationId") emailVerificationId: String, @Body requestBody: SignUpResendVerificationRequest): Observable<Response<EmptyResponse>>

    @POST("signup/password")
    fun postSignUpPassword(@Body requestBody: SignUpPasswordRequest): Observable<Response<AuthenticateUserResponse>>

    /**
     * userId is a String here, while both logout endpoints take Int ids.
     */
    @POST("signup/confirm/user/{userId}/information")
    fun postSignUpInfo(@Path("userId") userId: String, @Body requestBody: SignUpInfoRequest): Observable<Response<User>>

    // Log Out
    @GET("tenant/{adminId}/signout")
    suspend fun getAdminLogout(@Path("adminId") adminId: Int): Response<EmptyResponse>

    /**
     * Same shape as getAdminLogout, with the tenant id in the path.
     */
    @GET("tenant/{tenantId}/signout")
    suspend fun getTenantLogout(@Path("tenantId") tenantId: Int): Response<EmptyResponse>

    // Version
    @GET("version")
    fun getVersion(): Observable<Response<GetVersionResponse>>

    companion object {

        // Each call creates a fresh proxy through Retrofit.create, backed by
        // RetroService.retrofit.
        fun getInstance(): LoginService {
            return RetroService.retrofit.create(LoginService::class.java)
        }
        // Same as getInstance but backed by RetroService.retrofitLogin.
        fun getLoginInstance(): LoginService {
            return RetroService.retrofitLogin.create(LoginService::class.java)
        }
        // Same as getInstance but backed by RetroService.retrofitRefresh.
        fun getRefreshInstance(): LoginService {
            return RetroService.retrofitRefresh.create(LoginService::class.java)
        }
    }

    data class PostUserAuthRequest(
        @SerializedName("email")
        val email: String,
        @SerializedName("password")
        val password: String,
        @SerializedName("user_type")
        val userType: String,
        @SerializedName("device_name")
        val deviceName: String
    )

    /**
     * Both ids default to null, so a caller can pass accessToken plus only the id that applies.
     */
    data class AuthExchangeBody(
        @SerializedName("tenant_id")
        val tenantId: Int? = null,
        @SerializedName("admin_id")
        val adminId: Int? = null,
        @SerializedName("access_token")
        val accessToken: String
    )

    data class SignUpEmailRequest(
        @SerializedName("email")
        val email: String
    )

    /**
     * The property emailTokenKey is serialized as "key".
     */
    data class SignUpResendVerificationRequest(
        @SerializedName("key")
        val emailTokenKey: String
    )

    /**
     * password and passwordConfirm are sent exactly as given; this class does not compare them.
     */
    data class SignUpPasswordRequest(
        @SerializedName("email")
        val email: String,
        @SerializedName("password")
        val password: String,
        @SerializedName("password_confirm")
        val passwordConfirm: String,
        @SerializedName("tos_accepted")
        val tosAccepted: Boolean,
        @SerializedName("token")
        val token: String,
        @SerializedName("password_reset_id")
        val passwordResetId: String,
        @SerializedName("email_verification_id")
        val emailVerificationId: String,
        @SerializedName("user_type")
        val userType: String,
        @SerializedName("device_name")
        val deviceName: String
    )

    /**
     * Each field is serialized under its snake_case name, e.g. firstName as "first_name".
     */
    data class SignUpInfoRequest(
        @SerializedName("first_name")
        val firstName: String,
        @SerializedName("last_name")
        val lastName: String,
        @SerializedName("phone_number")
        val phoneNumber: String
    )

}
