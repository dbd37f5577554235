/*
 * Declares Retrofit endpoints for a resident's balance, for a funding source's fee and for the
 * recurring payment (auto pay) tied to a balance. The Gson request bodies are nested here. Auto
 * pay is created with a POST, changed with a PUT at the recurring payment's path and removed with
 * a DELETE that carries a body. The POST and PUT both decode to PostAutoPayResponse. Every call
 * emits the raw Response, so non-2xx statuses reach callers as values rather than stream errors.
 * The companion instance creates the service from RetroService's shared Retrofit.
 */
package ai.homebase.homebase.network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.GetFundingSourceFeeResponse
import ai.homebase.homebase.network.Response.GetBalanceResponse
import ai.homebase.homebase.network.Response.PostAutoPayResponse

import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PaymentService {
    /**
     * The path chooses the balance, and tenant_id goes in the query string.
     */
    @GET("balance/{balanceId}/resident")
    fun getBalance(@Path("balanceId") balanceId: String, @Query("tenant_id") tenantId: Int): Observable<Response<GetBalanceResponse>>

    // Retrofit's @DELETE takes no body, so the DELETE with a body is declared through @HTTP.
    @HTTP(method = "DELETE", path = "balance/{balanceId}/recurring/payment/{recurringPaymentId}", hasBody = true)
    fun deleteAutoPay(@Path("balanceId") balanceId: String,
                      @Path("recurringPaymentId") recurringId: String,
                      @Body requestBody: DeleteAutoPayRequest): Observable<Response<Unit>>

    @POST("balance/{balanceId}/recurring/payment")
    fun postAutoPay(
        @Path("balanceId") balanceId: String,
        @Body requestBody: PostAutoPayRequest
    ): Observable<Response<PostAutoPayResponse>>

    @GET("fundingsource/{fundingSourceId}/fee")
    fun getFundingSourceFee(
        @Path("fundingSourceId") fundingSourceID: Int,
        @Query("tenant_id") tenantID: Int,
        @Query("amount") amount: Int
    ): Observable<Response<GetFundingSourceFeeResponse>>

    @PUT("balance/{balanceId}/recurring/payment/{recurringPaymentId}")
    fun putAutoPay(
        @Path("balanceId") balanceId: String,
        @Path("recurringPaymentId") recurringPaymentID: String,
        @Body requestBody: PutAutoPayRequest
    ): Observable<Response<PostAutoPayResponse>>

    /**
     * Maps userId to the tenant_id key. getFundingSourceFee sends the same two values as query
     * parameters rather than as a body.
     */
    data class FundingSourceFeeRequest(
        @SerializedName("tenant_id") val userId: Int,
        @SerializedName("amount") val amount: Int
    )

    class DeleteAutoPayRequest(
        @SerializedName("tenant_id") var tenantID: Int,
        @SerializedName("balance_id") var balanceId: String,
        @SerializedName("recurring_payment_id") var recurringPaymentID: String
    )

    /**
     * The var fields are serialized exactly as set. PutAutoPayRequest repeats them and adds
     * recurring_payment_id.
     */
    class PostAutoPayRequest(
        @SerializedName("tenant_id") var tenantID: Int,
        @SerializedName("amount") var amount: Int,
        @SerializedName("funding_source_id") var fundingSourceID: Int,
        @SerializedName("recurs_on_day") var recursOnDay: Int,
        @SerializedName("balance_id") var balanceID: String,
        @SerializedName("local_time") var localTime: String
    )

    class PutAutoPayRequest(
        @SerializedName("tenant_id") var tenantID: Int,
        @SerializedName("recurring_payment_id") var recurringPaymentID: String,
        @SerializedName("amount") var amount: Int,
        @SerializedName("funding_source_id") var fundingSourceID: Int,
        @SerializedName("recurs_on_day") var recursOnDay: Int,
        @SerializedName("balance_id") var balanceID: String,
        @SerializedName("local_time") var localTime: String
    )

    companion object {
        val instance: PaymentService
            get() = RetroService.retrofit.create(PaymentService::class.java)
    }
}
