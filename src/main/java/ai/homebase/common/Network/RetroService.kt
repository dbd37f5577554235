/*
 * Builds, on first use of the object, five Retrofit instances that share one Gson and base URL,
 * each over its own OkHttp client. Clients start from a common builder with fixed timeouts and
 * ResultInterceptor, then add an auth interceptor, LoggingInterceptor and, for some, a 401
 * authenticator. Property initializers and the init block run in source order, so each field the
 * init block reads must be declared above it.
 */
package ai.homebase.common.Network

import ai.homebase.common.Network.adapters.BooleanAsIntTypeAdapter
import ai.homebase.common.Network.authenticator.Authenticator401
import ai.homebase.common.Network.authenticator.AuthenticatorHBRefresh
import ai.homebase.common.Network.deserializers.DeviceDeserializer
import ai.homebase.common.Network.deserializers.EmptyDeserializer
import ai.homebase.common.Network.deserializers.UserDeserializer
import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.common.model.Device
import ai.homebase.common.model.User
import ai.homebase.common.services.NetworkLogService

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetroService {

    /**
     * Declared first because the okhttp initializer passes it to Authenticator401; the
     * interceptors read it on each request.
     */
    internal var logService = NetworkLogService()

    object AuthConstants {
        const val Authorization = "Authorization"
        // Keeps the trailing space so a token can be appended directly, giving "Bearer abc".
        const val Bearer = "Bearer "
    }

    fun cancelAllRequests() {
    }

    // Clients must exist before the Retrofit instances below are built
    private val okhttp = provideOkHttpClient()
    private val okhttpLogin = provideLoginOkHttpClient()
    private val okhttpRefresh = provideRefreshOkHttpClient()

    var retrofit: Retrofit
    var retrofitNoRetry: Retrofit
    var retrofitV2: Retrofit
    var retrofitLogin: Retrofit
    var retrofitRefresh:  Retrofit
    init {
        val gson: Gson = provideGson()
        // The system property "homebase.api.url" points the clients at another server (tests, local runs).
        val BASE_URL : String = System.getProperty("homebase.api.url") ?: "https://dev.backend.example/api/"
        // Default client sends the access token and reacts to 401 responses through
        // Authenticator401; each Rx call subscribes on a new thread.
        retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okhttp)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.newThread()))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()

        // Same as retrofit, but its client has no authenticator, so a 401 reaches the caller
        // unchanged.
        retrofitNoRetry = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(provideNoRetryOkHttpClient())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.newThread()))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        // Adds the v2 Accept header through AuthInterceptor(isApiV2 = true); otherwise configured
        // like retrofit.
        retrofitV2 = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(provideOkHttpClientV2())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.newThread()))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        retrofitLogin = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okhttpLogin)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.newThread()))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()

        // No RxJava2 call adapter is registered, so service interfaces created from this instance
        // cannot return Rx types.
        retrofitRefresh = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okhttpRefresh)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()

    }
    /**
     * Used by all Retrofit instances; adapters registered here apply to those exact types, and
     * lenient mode accepts JSON that strict parsing would reject.
     */
    fun provideGson(): Gson =
        GsonBuilder()
            .registerTypeAdapter(EmptyResponse::class.java, EmptyDeserializer())
            .registerTypeAdapter(Device::class.java, DeviceDeserializer())
            .registerTypeAdapter(User::class.java, UserDeserializer())
            .registerTypeAdapter(Boolean::class.java, BooleanAsIntTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .setLenient()
            .create()

    /**
     * ResultInterceptor is added first, so as the outermost interceptor it logs the response after
     * everything below it, including authenticator retries, has run.
     */
    private fun provideBaseOkHttpClient() : OkHttpClient.Builder {
        return OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(45, TimeUnit.SECONDS)
                        .writeTimeout(45, TimeUnit.SECONDS)
                        .addInterceptor(provideResultInterceptor())
    }

    /**
     * Application interceptors run in the order added, so the auth header is already on the
     * request when LoggingInterceptor logs it.
     */
    fun provideNoRetryOkHttpClient(): OkHttpClient = provideBaseOkHttpClient()
        .addInterceptor(provideAuthInterceptor())
        .addInterceptor(provideLoggingInterceptor())
        .build()

    /**
     * OkHttp runs the authenticator below the application interceptors, so a request it retries
     * after a 401 does not pass through AuthInterceptor again.
     */
    fun provideOkHttpClient(): OkHttpClient = provideBaseOkHttpClient()
            .authenticator(Authenticator401(logService))
            .addInterceptor(provideAuthInterceptor())
            .addInterceptor(provideLoggingInterceptor())
            .build()
    fun provideOkHttpClientV2(): OkHttpClient =
        provideBaseOkHttpClient()
            .authenticator(Authenticator401(logService))
            .addInterceptor(provideAuthInterceptor(isApiV2 = true))
            .addInterceptor(provideLoggingInterceptor())
            .build()

    /**
     * No authenticator: a failed login is returned as-is instead of being retried.
     */
    private fun provideLoginOkHttpClient(): OkHttpClient = provideBaseOkHttpClient()
            .addInterceptor(provideLoginAuthInterceptor())
            .addInterceptor(provideLoggingInterceptor())
            .build()

    private fun provideRefreshOkHttpClient(): OkHttpClient = provideBaseOkHttpClient()
            .authenticator(AuthenticatorHBRefresh())
            .addInterceptor(provideRefreshAuthInterceptor())
            .addInterceptor(provideLoggingInterceptor())
            .build()

    private fun provideResultInterceptor(): Interceptor = ResultInterceptor

    /**
     * Returns a new AuthInterceptor per call, while the other providers return the same singleton
     * objects.
     */
    private fun provideAuthInterceptor(isApiV2: Boolean = false): Interceptor = AuthInterceptor(isApiV2)

    private fun provideRefreshAuthInterceptor(): Interceptor = RefreshAuthInterceptor

    private fun provideLoginAuthInterceptor(): Interceptor = LoginAuthInterceptor

    private fun provideLoggingInterceptor(): Interceptor = LoggingInterceptor
}
