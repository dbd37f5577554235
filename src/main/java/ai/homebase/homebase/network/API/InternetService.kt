/*
 * Declares the Retrofit endpoints for reading a building's internet tiers, reading a lease's
 * internet plan and changing a lease's tier. Each returns an RxJava Observable of the raw
 * Response, so callers can check the HTTP status. Instances are built from the shared RetroService
 * Retrofit.
 */
package ai.homebase.homebase.network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.common.Network.response.GetBuildingInternetTiersResponse
import ai.homebase.common.Network.response.GetInternetPlanResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface InternetService {
    @GET("building/{buildingId}/internet/tiers")
    fun getBuildingInternetTiers(@Path("buildingId") buildingId: Int, @Query("tenant_id") tenantID: Int): Observable<Response<GetBuildingInternetTiersResponse>>

    @GET("lease/{leaseId}/internet")
    fun getInternetPlan(@Path("leaseId") leaseId: String, @Query("tenant_id") tenantID: Int): Observable<Response<GetInternetPlanResponse>>

    /**
     * Both ids go into the path, and the tenant id is sent as a query parameter, as in the two GET
     * calls.
     */
    @PUT("lease/{leaseId}/internet/tier/{tierId}")
    fun updateInternetTier(@Path("leaseId") leaseId: String, @Path("tierId") tierId: String, @Query("tenant_id") tenantID: Int): Observable<Response<EmptyResponse>>

    companion object {
        fun getInstance(): InternetService = RetroService.retrofit.create(InternetService::class.java)
    }
}
