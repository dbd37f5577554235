/*
 * Manages a building's resource entries: listing them, creating, updating and deleting one, and
 * re-ranking them in bulk. Resources are addressed by String ids, while buildings use Int ids.
 * ResourceRequest serves as the body for both create and update, so an update sends every field,
 * including building_id and priority. The priority call sends only id and priority pairs and
 * receives the building's resource list back. Each proxy comes from the shared
 * RetroService.retrofit.
 */
package ai.homebase.common.Network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.BuildingResource
import ai.homebase.common.Network.response.GetBuildingResourcesResponse

import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface BuildingAPI {

    companion object {
        fun getInstance(): BuildingAPI {
            return RetroService.retrofit.create(BuildingAPI::class.java)
        }
    }

    @GET("resources/building/{buildingId}")
    fun getBuildingResources(
            @Path("buildingId") buildingId: Int
    ): Observable<Response<GetBuildingResourcesResponse>>

    @PUT("resources/{resourceId}")
    fun putUpdateResource(
            @Path("resourceId") resourceId: String,
            @Body request: ResourceRequest
    ): Observable<Response<BuildingResource>>

    @POST("resources")
    fun postCreateResource(
            @Body request: ResourceRequest
    ): Observable<Response<BuildingResource>>

    /**
     * Uses a raw ResponseBody, so no converter parses the reply; callers read or close it
     * themselves.
     */
    @DELETE("resources/{resourceId}")
    fun deleteResource(
            @Path("resourceId") resourceId: String
    ): Observable<Response<ResponseBody>>

    /**
     * Sends all new rankings in one request rather than one PUT per resource.
     */
    @PUT("resources/building/{buildingId}")
    fun putUpdateResourcePriority(
            @Path("buildingId") buildingId: Int,
            @Body request: ResourcePriorityRequest
    ): Observable<Response<GetBuildingResourcesResponse>>

    /**
     * link_type and resource_type are sent as plain Int codes, and their meanings are not defined
     * in this interface.
     */
    data class ResourceRequest(
            @SerializedName("building_id") val buildingId: Int,
            @SerializedName("title") val title: String,
            @SerializedName("description") val description: String,
            @SerializedName("link") val link: String,
            @SerializedName("link_type") val linkType: Int,
            @SerializedName("resource_type") val resourceType: Int,
            @SerializedName("priority") val priority: Int
    )

    data class ResourcePriorityRequest(
            @SerializedName("resource_priorities") val resourcePriority: List<ResourcePriority>
    )

    /**
     * Maps resourceId to the JSON key "id" to match the String id used in the resource paths.
     */
    data class ResourcePriority(
            @SerializedName("id") val resourceId: String,
            @SerializedName("priority") val priority: Int
    )
}
