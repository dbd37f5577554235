/*
 * Builds a Retrofit client for a given RestClientData. The base URL is a one-shot debug override
 * if set, otherwise the client's host URL. Responses are parsed by a lenient Gson converter, and
 * RxJava calls are subscribed on a new thread. Each request first passes through an interceptor
 * that adds a Base64-encoded JSON Authorization header made from the user id and token, then
 * through one that logs the URL, headers and body.
 */
package telmetia.schlage.ble.network

import telmetia.schlage.ble.model.RestClientData
import telmetia.schlage.ble.tools.Logger
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

abstract class RetrofitService {

    companion object {

        // used for debug urls
        var debugUrl: String? = null

        fun getRetrofit(restClient: RestClientData): Retrofit {
            // A non-null debugUrl wins over restClient.hostUrl. Since it is cleared below, only
            // the next getRetrofit call uses it, and later calls fall back to hostUrl.
            val baseUrl = if(debugUrl != null) debugUrl as String else restClient.hostUrl
            val retrofit =  Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(provideOkHttpClient(restClient))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.newThread()))
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                    .setLenient()
                    .create()))
                .build()
            // Each debug url is a one off change
            debugUrl = null
            return retrofit
        }

        /**
         * All three timeouts are 15 seconds. Interceptors run in the order they are added, so the
         * auth header is attached before logging happens.
         */
        private fun provideOkHttpClient(restClient: RestClientData): OkHttpClient {
            return OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(provideAuthInterceptor(restClient))
                .addInterceptor(provideLoggingInterceptor())
                .build()
        }

        /**
         * For userId "u1" and token "t1", the header value is the Base64 of
         * {"userId":"u1","token":"t1"}. NO_WRAP keeps it on one line with no line breaks, as a
         * header value needs.
         */
        private fun provideAuthInterceptor(restClient: RestClientData) = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                    .newBuilder()
                    .addHeader(
                        "Authorization",
                        Base64.encodeToString(
                            Gson().toJson(
                                UserAuthHeader(
                                    restClient.userId,
                                    restClient.token
                                )
                            ).toByteArray(),
                            Base64.NO_WRAP
                        )
                    )
                    .build()
                return chain.proceed(request)
            }
        }

        /**
         * The request seen here already carries the Authorization header, because the auth
         * interceptor runs first. The body is logged by string interpolation of the RequestBody
         * object.
         */
        private fun provideLoggingInterceptor() = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // The Authorization header carries the user token and is left out of the log
                Logger.info(
                    "\nurl: ${request.url()}" +
                        "\nheaders: ${request.headers().newBuilder().removeAll("Authorization").build()}" +
                        if(request.body() != null) "\nrequest: ${request.body()}" else "")
                return chain.proceed(request)
            }
        }
    }

    /**
     * Gson serializes this into the JSON object that the auth interceptor Base64-encodes, and the
     * SerializedName values fix its key names.
     */
    class UserAuthHeader (
        @SerializedName("userId")
        val userId: String,
        @SerializedName("token")
        val token: String
    )
}
