/*
 * Retrofit endpoints for community event invites, an event's resident status and a building's
 * resources. Each call returns an RxJava Observable of the raw Response, so callers read the
 * status codes themselves.
 */
package ai.homebase.homebase.network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.GetCommunityEventInvitesResponse
import ai.homebase.common.Network.response.GetCommunityEventStatusResponse
import ai.homebase.homebase.network.Response.GetCommunityResourcesResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CommunityService {

    /**
     * The userId argument fills the {tenantId} path segment, while tenantId goes into the
     * tenant_id query.
     */
    @GET("tenant/{tenantId}/events")
    fun getCommunityEventInvites(
        @Path("tenantId") userId: Int,
        @Query("tenant_id") tenantId: Int): Observable<Response<GetCommunityEventInvitesResponse>>

    @GET("community/event/{eventId}/resident/status")
    fun getCommunityEventStatus(@Path("eventId") eventId: Int,
                                @Query("admin_id") adminId: Int?,
                                @Query("tenant_id") tenantId: Int?): Observable<Response<GetCommunityEventStatusResponse>>

    @GET("community/resource/building/{buildingId}")
    fun getCommunityResources(@Path("buildingId") buildingId: Int, @Query(
        "tenant_id") queryTenantID: Int): Observable<Response<GetCommunityResourcesResponse>>

    companion object {
        val instance:CommunityService
            get() = RetroService.retrofit.create(CommunityService::class.java)
    }
}
