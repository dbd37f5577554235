/*
 * Builds Retrofit instances for any base URL, and all of them share one OkHttpClient that is
 * created when the object initializes. Every call passes through a response-logging interceptor,
 * then a request-logging interceptor, and a 401 authenticator, all writing to the same
 * NetworkLogService. Gson reads booleans through BooleanAsIntTypeAdapter and dates in the given
 * pattern, and it parses leniently. Each Rx call subscribes on a new thread.
 */
package ai.homebase.installer.network

import ai.homebase.common.Network.adapters.BooleanAsIntTypeAdapter
import ai.homebase.common.Network.authenticator.Authenticator401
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

object TelmetiaRetroService {
    private var logService = NetworkLogService()
    /**
     * Must stay below logService, because property initializers run in order and Authenticator401
     * receives logService while this client is built.
     */
    private val okhttp: OkHttpClient = provideOkHttpClient()

    /**
     * Each call builds a new Retrofit and a new Gson but reuses the shared client.
     */
    fun getRetrofit(url: String): Retrofit {
        val gson = provideGson()
        val retrofit = Retrofit.Builder()
            .baseUrl(url)
            .client(okhttp)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.newThread()))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        return retrofit
    }


    private fun provideGson(): Gson{
        val gson = GsonBuilder()
            .registerTypeAdapter(Boolean::class.java, BooleanAsIntTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .setLenient()
            .create()
        return gson
    }

    /**
     * Connect, read and write each time out after 25 seconds. The result interceptor is added
     * here, so it is the outermost one in the chain.
     */
    private fun provideBaseOkHttpClient(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(25, TimeUnit.SECONDS)
            .addInterceptor(provideResultInterceptor())
    }

    /**
     * The result interceptor wraps this logging interceptor. The request is therefore logged
     * inside it, and the response is logged once the inner chain returns. OkHttp consults the
     * authenticator on 401 responses.
     */
    private fun provideOkHttpClient(): OkHttpClient{
        val okHttpClient = provideBaseOkHttpClient()
            .authenticator(Authenticator401(logService))
            .addInterceptor(provideLoggingInterceptor())
            .build()
        return okHttpClient
    }
    private fun provideResultInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            // Blocks until the rest of the chain returns, then logs the response and passes it on
            // unchanged.
            val response = chain.proceed(request)
            // log response
            logService.logResponse(response)
            response
        }
    }

    private fun provideLoggingInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            //log data
            logService.logRequest(request)
            // Proceed with call
            val response = chain.proceed(request)
            response
        }
    }

}
