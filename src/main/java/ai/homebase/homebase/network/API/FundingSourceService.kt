/*
 * Declares the tenant payment-source calls. They list funding sources, verify a bank account by
 * two amounts, link a bank through a Plaid public token or manual routing and account numbers, and
 * register a card token. Each call returns an Observable<Response<T>>. The request bodies are
 * nested classes that Gson serializes under their @SerializedName keys.
 */
package ai.homebase.homebase.network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.homebase.network.Response.GetFundingSourcesResponse

import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface FundingSourceService {

    @GET("tenant/{tenantId}/funding/sources")
    fun getFundingSources(
        @Path("tenantId") tenantID: Int,
        @Query("tenant_id") queryTenantID: Int
    ): Observable<Response<GetFundingSourcesResponse>>

    /**
     * The tenant id goes only in the path here; PutBankVerifyRequest carries it again in its
     * tenant_id field.
     */
    @PUT("tenant/{tenantId}/funding/source/{fundingSourceId}/verify")
    fun putVerifyBankAccount(@Path("tenantId") tenantID: Int,
                             @Path("fundingSourceId") fundingSourceID: Int, @Body requestBody:PutBankVerifyRequest): Observable<Response<EmptyResponse>>

    @POST("tenant/{tenantId}/dwolla/bank/plaid")
    fun postDwollaAccount(@Path("tenantId") tenantID: Int, @Body requestBody: PostDwollaAccountRequest): Observable<Response<EmptyResponse>>

    /**
     * The manual bank and card calls return a raw ResponseBody, so no converter parses the reply
     * and the caller must read or close it.
     */
    @POST("tenant/{tenantId}/dwolla/bank/manual")
    fun postDwollaManual(@Path("tenantId") tenantID: Int, @Body requestBody: PostDwollaAccountManualRequest): Observable<Response<ResponseBody>>

    @POST("tenant/{tenantId}/card")
    fun postStripeCardToken(@Path("tenantId") tenantID: Int, @Body requestBody: PostStripeCardTokenRequest): Observable<Response<ResponseBody>>

    /**
     * tokenID is sent as account_id, next to the public_token.
     */
    class PostDwollaAccountRequest(
            @SerializedName("public_token") var publicToken:String,
            @SerializedName("account_id") var tokenID:String,
            @SerializedName("tenant_id") var tenantID:Int,
            @SerializedName("name") var accountName:String)

    class PostStripeCardTokenRequest(
            @SerializedName("tenant_id") var tenantID:Int,
            @SerializedName("token_id") var tokenID:String)

    class PostDwollaAccountManualRequest(
            @SerializedName("tenant_id") var tenantID:Int,
            @SerializedName("routing_number") var routingNumber:String,
            @SerializedName("account_number") var accountNumber:String,
            @SerializedName("type") var type:String,
            @SerializedName("name") var name:String)

    /**
     * Both verification amounts are sent as strings, in whatever format the caller passes.
     */
    class PutBankVerifyRequest(
        @SerializedName("amount_1") val amount1: String,
        @SerializedName("amount_2") val amount2: String,
        @SerializedName("tenant_id") val tenantID: Int)

    companion object {
        // This is read through a custom getter, so retrofit.create runs on each access.
        val instance:FundingSourceService
            get() = RetroService.retrofit.create(FundingSourceService::class.java)
    }
}
