/*
 * Declares the lock server's HTTP endpoints as a Retrofit interface. The companion builds
 * implementations from the shared RetrofitService setup, so each call gets the auth header and
 * logging. Every method returns an Observable of a Retrofit Response, so a non-2xx status arrives
 * as a Response to inspect rather than as an error. Most request bodies carry a nullable
 * sessionId, which Gson leaves out of the JSON when null because the converter is built without
 * serializeNulls.
 */
package telmetia.schlage.ble.network.apis

import telmetia.schlage.ble.model.RestClientData
import telmetia.schlage.ble.network.RetrofitService
import telmetia.schlage.ble.network.responses.DataServiceMessageResponse
import telmetia.schlage.ble.network.responses.DatabaseTransferResponse
import telmetia.schlage.ble.network.responses.GeneralServiceMessageResponse
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import java.util.UUID
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SchlageService {

    class SessionRequest(val sessionId: String?)

    companion object : RetrofitService() {

        /**
         * Each call builds a new Retrofit and OkHttp client and consumes any pending
         * RetrofitService.debugUrl.
         */
        fun getInstance(restClient: RestClientData): SchlageService {
            return getRetrofit(restClient).create(SchlageService::class.java)
        }

    }

    /**
     * Paths that start with a slash resolve from the host root, so any path segment in the base
     * URL is dropped. Paths without one, such as the audits/save, dbconfig and audits endpoints,
     * are appended to the base URL's path.
     */
    @GET("/locks/{lockId}/message/authenticate")
    fun getAuthenticationToken(
        @Path("lockId") lockId: String,
        @Query("challenge") challenge: String,
        @Query("forceTempKeyRenewal") forceTempKeyRenewal: Boolean
    ): Observable<Response<DataServiceMessageResponse>>

    class PostBatteryLevelRequest(
        @SerializedName("configResponse")
        val configResponse: String,
        val sessionId: String?
    )

    @POST("/locks/{lockId}/battery")
    fun postBatteryLevel(
        @Path("lockId") lockId: String,
        @Body requestBody: PostBatteryLevelRequest
    ): Observable<Response<ResponseBody>>

    /**
     * Although annotated POST, the revision travels as a query parameter while the session goes in
     * the body.
     */
    @POST("/locks/{lockId}/message/configs")
    fun getConfigCommand(
        @Path("lockId") lockId: String,
        @Query("revision") revisionNumber: Int,
        @Body requestBody: SessionRequest
    ): Observable<Response<GeneralServiceMessageResponse>>

    /**
     * The success and fail endpoints below share this body, so the same commandId and sessionId
     * pair reports either outcome.
     */
    data class EngageResultRequest(
        @SerializedName("commandId")
        val commandId: String,
        val sessionId: String?
    )

    @POST("/locks/{lockId}/message/command/engage/success")
    fun postEngageSuccess(
        @Path("lockId") lockId: String,
        @Body resultRequest: EngageResultRequest
    ): Observable<Response<ResponseBody>>

    @POST("/locks/{lockId}/message/command/engage/fail")
    fun postEngageFailed(
        @Path("lockId") lockId: String,
        @Body resultRequest: EngageResultRequest
    ): Observable<Response<ResponseBody>>

    class AuditReportRequest(val audits: String)

    @POST("locks/{lockId}/audits/save")
    fun postLockAudits(
        @Path("lockId") lockId: String,
        @Body auditReportRequest: AuditReportRequest
    ): Observable<Response<GeneralServiceMessageResponse>>

    @GET("/locks/{lockId}/message/audit")
    fun getAuditCommand(
        @Path("lockId") lockId: String,
        @Query("revision") revisionNumber: Int
    ): Observable<Response<GeneralServiceMessageResponse>>

    @POST("/locks/{lockId}/message/command/engage")
    fun getEngageCommand(@Path("lockId") lockId: String, @Body requestBody: SessionRequest): Observable<Response<DataServiceMessageResponse>>

    @POST("/locks/{lockId}/message/command/reset")
    fun getResetCommand(
        @Path("lockId") lockId: String,
        @Body requestBody: SessionRequest
    ): Observable<Response<DataServiceMessageResponse>>


    @POST("locks/{lockId}/dbconfig")
    fun getLockDatabase(
        @Path("lockId") lockId: String,
        @Body requestBody: SessionRequest
    ): Observable<Response<DatabaseTransferResponse>>

    /**
     * dbRecordId goes out in its string form through Gson's built-in UUID adapter.
     */
    class DatabaseVersionRequest(val dbVersion: String, val dbRecordId: UUID, val sessionId: String?)

    /**
     * Expects a bare JSON boolean as the reply body, read into Response<Boolean>.
     */
    @POST("locks/{lockId}/dbconfig/verify")
    fun postLockDbVersion(
        @Path("lockId") lockId: String,
        @Body databaseVersionRequest: DatabaseVersionRequest
    ): Observable<Response<Boolean>>

    @POST("locks/{lockId}/dbconfig/update")
    fun getLockDatabaseUpdate(
        @Path("lockId") lockId: String,
        @Body requestBody: SessionRequest
    ): Observable<Response<DatabaseTransferResponse>>

    /**
     * Same shape as getConfigCommand: revision in the query, session in the body, result as a
     * GeneralServiceMessageResponse.
     */
    @POST("locks/{lockId}/audits")
    fun getLockAudits(
        @Path("lockId") lockId: String,
        @Query("revision") revisionNumber: Int,
        @Body requestBody: SessionRequest
    ): Observable<Response<GeneralServiceMessageResponse>>

}
