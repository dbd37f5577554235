/*
 * Declares the Retrofit endpoints for a notification feed and for notification settings. Each call
 * returns an RxJava Observable of the raw Retrofit Response, so non-2xx statuses arrive as values
 * for callers to inspect. The feed ID in the path selects the feed for paging, for loading filters
 * and for marking it seen. Settings are replaced by a PUT that carries one integer per category.
 * Callers get an implementation from the companion instance, which builds it from RetroService's
 * shared Retrofit.
 */
package ai.homebase.homebase.network.API

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.common.Network.response.GetNotificationResponse
import ai.homebase.common.Network.response.PutNotificationSettingsResponse
import ai.homebase.common.model.NotificationFilterData

import com.google.gson.annotations.SerializedName

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface NotificationAPI {

    /**
     * Pages back from last_timestamp, with number defaulting to 25 when callers omit it. A null
     * timestamp or null filter is left out of the query, and the two filter strings are inserted
     * without further URL encoding.
     */
    @GET("notification-feed/{notificationFeedId}/notifications/timestamp")
    fun getNotificationFeed(
        @Path("notificationFeedId") notificationFeedId: String,
        @Query("paginate_value") number: Int = 25,
        @Query("last_timestamp") timestamp: Int?,
        @Query(value = "notification_types", encoded = true) notificationTypes: String? = null,
        @Query(value = "building_ids", encoded = true) buildingIds: String? = null
    ): Observable<Response<GetNotificationResponse>>

    @GET("notification-feed/{notificationFeedId}/filters")
    fun getNotificationFilters(
        @Path("notificationFeedId") notificationFeedId: String
    ): Observable<Response<NotificationFilterData>>

    @PATCH("notification-feed/{notificationFeedId}/last-seen-at")
    fun updateLastSeenAt(
        @Path("notificationFeedId") notificationFeedId: String
    ): Observable<Response<EmptyResponse>>

    @PUT("notifications/settings/{settingsId}")
    fun updateNotificationSettings(
        @Path("settingsId") settingsId: String,
        @Body requestBody: UpdateNotificationSettingsRequest
    ): Observable<Response<PutNotificationSettingsResponse>>

    data class UpdateNotificationSettingsRequest(
        @SerializedName("access_value") val accessValue: Int,
        @SerializedName("announcements_value") val announcementsValue: Int,
        @SerializedName("chat_value") val chatValue: Int,
        @SerializedName("devices_value") val devicesValue: Int,
        @SerializedName("event_value") val eventValue: Int,
        @SerializedName("payments_value") val paymentsValue: Int,
        @SerializedName("stay_value") val stayValue: Int,
        @SerializedName("maintenance_value") val maintenanceValue: Int
    )

    companion object {
        // The getter calls create on every read, so each access returns a new proxy.
        val instance: NotificationAPI
            get() = RetroService.retrofit.create(NotificationAPI::class.java)
    }
}
