/*
 * Stores the Pusher userId and token as nullable strings in a separate preference file. Calling
 * clear wipes both.
 */
package ai.homebase.common

import android.content.Context

class PusherUserPreferences(context: Context) {

    private val preferences = SharedPreferencesExtension(context.applicationContext,
        "PUSHER_PREFERENCES_NAME"
    )

    var userId by preferences.string("userId")

    var token by preferences.string("token")

    fun clear() = preferences.clear()
}
