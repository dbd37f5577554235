/*
 * Declares the Retrofit endpoints the installer uses to read hub devices, a building's devices and
 * units, a single unit and an account credential, and to create devices and attach them to or
 * detach them from hubs. Every call takes an admin_id query parameter. Each returns an RxJava
 * Observable of a Retrofit Response, so callers can check the HTTP status before reading the body.
 * Callers get an implementation from the companion, which builds it from the shared
 * RetroService.retrofit.
 */
package ai.homebase.installer.network

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.GetBuildingDevicesResponse
import ai.homebase.common.Network.response.GetRoomHubResponse
import ai.homebase.installer.network.response.CredentialResponse
import ai.homebase.installer.network.response.GetBuildingUnitsResponse
import ai.homebase.installer.network.response.GetUnitResponse
import ai.homebase.installer.network.response.PutDeviceHubResponse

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

interface InstallerAPI {

    companion object {
        /**
         * Retrofit.create runs on every read of this getter, so each access builds a new proxy;
         * keep a reference if it is used repeatedly.
         */
        val instance: InstallerAPI
            get() = RetroService.retrofit.create(InstallerAPI::class.java)
    }

    @GET("installer/hub/{hubId}/devices/qualified")
    fun getUnitDevices(@Path("hubId") hubId: Int, @Query("admin_id") admin_id: Int):
            Observable<Response<GetRoomHubResponse>>

    @GET("building/{buildingId}/devices/unqualified")
    fun getBuildingDevices(@Path("buildingId") buildingId: Int, @Query("admin_id") admin_id: Int):
            Observable<Response<GetBuildingDevicesResponse>>

    @GET("installer/building/{buildingId}/installable/all")
    fun getBuildingUnits(@Path("buildingId") buildingId: Int, @Query("admin_id") admin_id: Int):
            Observable<Response<GetBuildingUnitsResponse>>

    @GET("unit/{unitId}")
    fun getUnitById(@Path("unitId") unitId: Int, @Query("admin_id") admin_id: Int):
            Observable<Response<GetUnitResponse>>

    @GET("installation/telmetia/account")
    fun getEngageCredential(@Query("admin_id") admin_id: Int):
            Observable<Response<CredentialResponse>>

    /**
     * The reply comes back as a raw ResponseBody, so callers parse it themselves. The admin id is
     * sent twice, once in the request body and once in the query.
     */
    @POST("device/telmetia")
    fun postCreateTelmetiaDevice(@Body requestBody: CreateTelmetiaRequest, @Query("admin_id") admin_id: Int):
            Observable<Response<ResponseBody>>

    /**
     * The device is addressed by a UUID string in the deviceId path segment, while the hub is
     * addressed by an integer id.
     */
    @PUT("device/{deviceId}/attach/{hubId}")
    fun putAttachDeviceToHub(
        @Path("deviceId") deviceUUID: String, @Path("hubId") hubId: Int, @Query("admin_id") admin_id: Int
    ): Observable<Response<PutDeviceHubResponse>>

    @PUT("device/{deviceId}/detach/{hubId}")
    fun putDetachDeviceToHub(
        @Path("deviceId") deviceUUID: String, @Path("hubId") hubId: Int, @Query("admin_id") admin_id: Int
    ): Observable<Response<PutDeviceHubResponse>>

    /**
     * The SerializedName annotations map each property to its snake_case JSON key. For example,
     * deviceName is sent as "name".
     */
    data class CreateTelmetiaRequest(
        @SerializedName("serial_number")
        val serialNumber: String,
        @SerializedName("hub_id")
        val hubId: Int,
        @SerializedName("lock_type_id")
        val lockTypeId: String,
        @SerializedName("admin_id")
        val adminId: Int,
        @SerializedName("name")
        val deviceName: String
    )
}
