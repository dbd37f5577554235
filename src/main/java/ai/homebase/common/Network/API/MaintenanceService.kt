/*
 * Lists maintenance requests for one unit, filtered by tenant_id, through a proxy built from the
 * shared RetroService.retrofit.
 */
package ai.homebase.common.Network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.GetMaintenanceResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MaintenanceService {
    companion object {
        fun getInstance(): MaintenanceService {
            return RetroService.retrofit.create(MaintenanceService::class.java)
        }
    }

    /**
     * unitId fills the path and tenantId is sent as a query parameter.
     */
    @GET("unit/{unitId}/maintenance/requests")
    fun getMaintenanceTickets(@Path("unitId") unitId: Int,
                              @Query("tenant_id") tenantId: Int): Observable<Response<GetMaintenanceResponse>>

}
