/*
 * Builds user JSON as the server sends it for the Gson tests. The user type and the two tokens can
 * be changed, and user() parses that JSON through RetroService.provideGson. The nested user has id
 * 7 and the name Pat Lee, which the tests assert.
 */
package ai.homebase.common.Network

import ai.homebase.common.model.User

/**
 * Users as the server sends them, read through the app's own Gson set-up.
 */
object TestUsers {

    fun json(userType: String = "Admin", accessToken: String? = "access-1", refreshToken: String? = "refresh-1"): String {
        // A null access token leaves out the whole session_data block, refresh token included. The
        // block starts with a comma so it can follow verified directly. A null refresh token with
        // a non-null access token is written as the quoted string "null".
        val session = if (accessToken == null) "" else """,
            "session_data": {
                "session_id": "session-1",
                "access_token": {"token": "$accessToken", "expires_at": "2030-01-01 00:00:00"},
                "refresh_token": {"token": "$refreshToken", "expires_at": "2030-01-01 00:00:00"}
            }"""
        return """{
            "created_at": "2020-03-05 14:07:09",
            "email": "pat@example.com",
            "id": "user-1",
            "notification_feed": {"id": "feed-1", "last_seen_at": "2020-03-05 14:07:09"},
            "notification_settings": {"id": "settings-1", "access_value": 3, "announcements_value": 3,
                "chat_value": 1, "devices_value": 3, "event_value": 3, "payments_value": 3,
                "stay_value": 3, "maintenance_value": 3},
            "phone_number": "6125551234",
            "user": {"id": 7, "first_name": "Pat", "last_name": "Lee", "email": "pat@example.com",
                "building_id": 3, "building": null, "job_title": "Manager", "role_id": 2,
                "portfolio_id": 1, "username": "pat", "access_token": ""},
            "user_id": 7,
            "user_type": "$userType",
            "verified": 1$session
        }"""
    }

    /**
     * Parses an Admin user with the given tokens through the app's Gson.
     */
    fun user(accessToken: String? = "access-1", refreshToken: String? = "refresh-1"): User =
        RetroService.provideGson().fromJson(json(accessToken = accessToken, refreshToken = refreshToken), User::class.java)
}
