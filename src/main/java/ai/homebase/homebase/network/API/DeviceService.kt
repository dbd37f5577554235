/*
 * Declares the device REST calls. Reads cover one device, a user's qualified and unqualified
 * device lists, lock fobs and device logs. Commands cover locks, lights, fridges, thermostats,
 * dryers and washers, plus a rename. Read calls pass the caller's id as an admin_id or tenant_id
 * query, while commands carry it inside a JSON body. Every call returns an
 * Observable<Response<T>>, so an HTTP error status arrives as a Response to inspect rather than as
 * an error signal. The companion hands out two variants, built from RetroService.retrofit and
 * RetroService.retrofitNoRetry.
 */
package ai.homebase.homebase.network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.GetLockFobsResponse
import ai.homebase.common.Network.response.GetUserDevicesResponse
import ai.homebase.common.Network.response.GetUserDevicesResponseUnQualified
import ai.homebase.common.Network.response.PostAppliancePowerOff
import ai.homebase.common.Network.response.PostClimateResponse
import ai.homebase.common.Network.response.PostDryerCycleResponse
import ai.homebase.common.Network.response.PostLightColorResponse
import ai.homebase.common.Network.response.PostLightStatusResponse
import ai.homebase.common.Network.response.PostRefrigeratorPowerSaverModeResponse
import ai.homebase.common.Network.response.PostRefrigeratorTemperatureResponse
import ai.homebase.common.Network.response.PostWashingMachineMode
import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.homebase.network.GetDeviceLogResponse
import ai.homebase.homebase.network.Response.GetDeviceByIdResponse
import ai.homebase.homebase.network.Response.PostLockResponse
import ai.homebase.homebase.network.UserRequest

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface DeviceService {

    /**
     * Hits the same URL as getDeviceByIdTenant; despite its name, queryTenantID is sent as
     * admin_id here.
     */
    @GET("devices/{deviceId}")
    fun getDeviceById(
        @Path("deviceId") deviceId: String,
        @Query("admin_id") queryTenantID: Int
    ): Observable<Response<GetDeviceByIdResponse>>

    /**
     * Tenant variant of the lookup above: the same id parameter goes out as tenant_id.
     */
    @GET("devices/{deviceId}")
    fun getDeviceByIdTenant(
        @Path("deviceId") deviceId: String,
        @Query("tenant_id") queryTenantID: Int
    ): Observable<Response<GetDeviceByIdResponse>>

    /**
     * The qualified and unqualified lists share a path shape but decode into different types,
     * GetUserDevicesResponse and GetUserDevicesResponseUnQualified.
     */
    @GET("user/{userId}/devices/qualified")
    fun getUserDevices(
        @Path("userId") userId: String,
        @Query("tenant_id") queryTenantID: Int
    ): Observable<Response<GetUserDevicesResponse>>

    @GET("user/{userId}/devices/unqualified")
    fun getUserDevicesUnqualified(
        @Path("userId") userId: String,
        @Query("tenant_id") queryTenantID: Int
    ): Observable<Response<GetUserDevicesResponseUnQualified>>

    /**
     * The fobs of a lock are requested with an admin_id query, not tenant_id.
     */
    @GET("lock/{deviceId}/fobs")
    fun getLockFobs(@Path("deviceId") deviceId: String,
                    @Query("admin_id") queryAdminId: Int
    ): Observable<Response<GetLockFobsResponse>>

    @GET("logs/device/{deviceId}")
    fun getDeviceLogs(@Path("deviceId") deviceId: String, @Query(
        "tenant_id") queryTenantID: Int): Observable<Response<GetDeviceLogResponse>>

    /**
     * Admin counterpart of getDeviceLogs: it adds a /admin path segment and sends the id as
     * admin_id, decoding into the same GetDeviceLogResponse.
     */
    @GET("logs/device/{deviceId}/admin")
    fun getAdminDeviceLogs(
            @Path("deviceId") deviceId: String, @Query(
            "admin_id") queryTenantID: Int): Observable<Response<GetDeviceLogResponse>>

    /**
     * Lock and unlock differ only in the last path segment, and both decode into PostLockResponse.
     */
    @POST("lock/{lockId}/lock")
    fun postLock(
        @Path("lockId") lockId: String,
        @Body tenantRequest: UserRequest
    ): Observable<Response<PostLockResponse>>

    @POST("lock/{lockId}/unlock")
    fun postUnlock(
        @Path("lockId") lockId: String,
        @Body tenantRequest: UserRequest
    ): Observable<Response<PostLockResponse>>

    @POST("light/{lightId}/on")
    fun postLightOn(
        @Path("lightId") deviceId: String,
        @Body userRequest: UserRequest
    ): Observable<Response<PostLightStatusResponse>>

    /**
     * Light on and off send a UserRequest, but a color change needs a LightColorRequest body.
     */
    @POST("light/{lightId}/color")
    fun postLightColor(
        @Path("lightId") deviceId: String,
        @Body lightColorRequest: LightColorRequest
    ): Observable<Response<PostLightColorResponse>>

    @POST("light/{lightId}/off")
    fun postLightOff(
            @Path("lightId") deviceId: String,
            @Body userRequest: UserRequest
    ): Observable<Response<PostLightStatusResponse>>

    @POST("refrigerator/{deviceId}/powersave")
    fun postRefrigeratorPowerSaverMode(
        @Path("deviceId") deviceId: String,
        @Body refrigeratorRequest: RefrigeratorPowerSaverRequest
    ): Observable<Response<PostRefrigeratorPowerSaverModeResponse>>

    @POST("refrigerator/{deviceId}/temperature")
    fun postRefrigeratorModuleTemperature(
        @Path("deviceId") deviceId: String,
        @Body refrigeratorRequest: RefrigeratorTemperatureRequest
    ): Observable<Response<PostRefrigeratorTemperatureResponse>>

    /**
     * The three thermostat calls and the fan speed call below all send a ClimateRequest; only fan
     * speed posts under ac/ rather than thermostat/.
     */
    @POST("thermostat/{deviceId}/mode")
    fun postClimateMode(
        @Path("deviceId") deviceId: String,
        @Body climateRequest: ClimateRequest
    ): Observable<Response<PostClimateResponse>>

    @POST("thermostat/{deviceId}/goal/heat")
    fun postClimateHeatGoal(
        @Path("deviceId") deviceId: String,
        @Body climateRequest: ClimateRequest
    ): Observable<Response<PostClimateResponse>>

    @POST("thermostat/{deviceId}/goal/cool")
    fun postClimateCoolGoal(
        @Path("deviceId") deviceId: String,
        @Body climateRequest: ClimateRequest
    ): Observable<Response<PostClimateResponse>>

    @POST("ac/{deviceId}/fanspeed")
    fun postClimateFanSpeed(
        @Path("deviceId") deviceId: String,
        @Body climateRequest: ClimateRequest
    ): Observable<Response<PostClimateResponse>>

    @POST("dryer/{deviceId}/start")
    fun postDryerStart(
        @Path("deviceId") deviceId: String,
        @Body userRequest: UserRequest
    ): Observable<Response<PostDryerCycleResponse>>

    /**
     * Dryer and washer power-off both decode into the shared PostAppliancePowerOff type, while
     * start and stop use cycle- or mode-specific responses.
     */
    @POST("dryer/{deviceId}/off")
    fun postDryerPowerOff(
        @Path("deviceId") deviceId: String,
        @Body userRequest: UserRequest
    ): Observable<Response<PostAppliancePowerOff>>

    @POST("dryer/{deviceId}/stop")
    fun postDryerStop(
        @Path("deviceId") deviceId: String,
        @Body userRequest: UserRequest
    ): Observable<Response<PostDryerCycleResponse>>

    @POST("washer/{deviceId}/start")
    fun postWashingMachineStart(
        @Path("deviceId") deviceId: String,
        @Body washingMachineRequest: WashingMachineModuleRequest
    ): Observable<Response<PostWashingMachineMode>>

    @POST("washer/{deviceId}/off")
    fun postWashingMachinePowerOff(
        @Path("deviceId") deviceId: String,
        @Body userRequest: UserRequest
    ): Observable<Response<PostAppliancePowerOff>>

    /**
     * Washer stop sends a WashingMachineModuleRequest, like washer start, whereas dryer stop sends
     * only a UserRequest.
     */
    @POST("washer/{deviceId}/stop")
    fun postWashingMachineStop(
        @Path("deviceId") deviceId: String,
        @Body washingMachineRequest: WashingMachineModuleRequest
    ): Observable<Response<PostWashingMachineMode>>

    /**
     * Rename is the only PUT here, and it returns the generic BaseResponse.
     */
    @PUT("device/{deviceId}/name")
    fun putDeviceName(
        @Path("deviceId") deviceId: String,
        @Body deviceNameRequest: DeviceNameRequest
    ): Observable<Response<BaseResponse>>

    companion object {
        // This is a custom getter, so each read calls retrofit.create again; callers making many
        // requests can keep the returned proxy.
        val instance:DeviceService
            get() = RetroService.retrofit.create(DeviceService::class.java)

        // Same endpoints as instance, but created from RetroService.retrofitNoRetry.
        val noRetryInstance:DeviceService
            get() = RetroService.retrofitNoRetry.create(DeviceService::class.java)
    }
}
