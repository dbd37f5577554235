/*
 * Declares the people endpoints for staff, archived staff, residents, resident and staff detail,
 * archiving a user and updating a resident. The same interface can be built on two Retrofit
 * instances, retrofitV2 or retrofit, so each relative path resolves against whichever base the
 * chosen factory uses. Callers must therefore pick the factory that matches the endpoint version
 * they need.
 */
package ai.homebase.common.Network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.GetPeopleArchivedStaffResponse
import ai.homebase.common.Network.response.GetPeopleResidentsResponse
import ai.homebase.common.Network.response.GetPeopleStaffResponse
import ai.homebase.common.model.Resident

import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface PeopleAPI {

    companion object {
        fun getInstanceV2(): PeopleAPI {
            return RetroService.retrofitV2.create(PeopleAPI::class.java)
        }

        fun getInstanceV1(): PeopleAPI {
            return RetroService.retrofit.create(PeopleAPI::class.java)
        }
    }

    @GET("people/staff")
    fun getStaff():
            Observable<Response<GetPeopleStaffResponse>>

    @GET("people/resident/{residentId}")
    fun getResidentInformation(
            @Path("residentId") residentId: Int
    ):
            Observable<Response<Resident>>


    /**
     * Unlike the resident lookup, this returns a raw ResponseBody, so the caller does its own
     * parsing.
     */
    @GET("people/staff/{staffId}")
    fun getStaffInformation(
            @Path("staffId") staffId: Int
    ):
            Observable<Response<ResponseBody>>

    @GET("people/archived/staff")
    fun getArchivedStaff():
            Observable<Response<GetPeopleArchivedStaffResponse>>

    @GET("people/residents")
    fun getResidents():
            Observable<Response<GetPeopleResidentsResponse>>

    /**
     * Archiving sends the user id and a free-text user type in the body instead of the path.
     */
    @PUT("user/archive")
    fun archiveUser(@Body request: ArchiveUserRequest): Observable<Response<ResponseBody>>
    /**
     * The path placeholder is named userId but is filled from tenantId.
     */
    @PUT("tenant/{userId}")
    fun putUpdateResidentInformation(
            @Path("userId") tenantId: Int,
            @Body request: UpdateResidentInfoRequest):
            Observable<Response<ResponseBody>>

    /**
     * birthdate is sent as a plain String, so its format depends entirely on the caller.
     */
    data class UpdateResidentInfoRequest(
            @SerializedName("first_name") val firstName:String,
            @SerializedName("last_name") val lastName: String,
            @SerializedName("email") val email: String,
            @SerializedName("phone_number") val phone: String,
            @SerializedName("birthdate") val birthday: String,
            @SerializedName("admin_id") val adminId: Int
    )
    data class ArchiveUserRequest(
        val userId: Int,
        val userType: String
    )

}
