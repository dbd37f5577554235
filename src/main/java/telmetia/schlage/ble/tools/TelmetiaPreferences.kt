/*
 * Keeps three nullable strings in a private shared preferences file under fixed keys. Each getter
 * reads the file again, so there is no cached copy to fall out of step.
 */
package telmetia.schlage.ble.tools

import android.content.Context
import android.content.SharedPreferences

/**
 * The lock service URL and the Telmetia user, kept in the app's shared preferences.
 */
class TelmetiaPreferences(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Setting null removes the key. apply writes to disk in the background, but a get right after
     * it already sees the new value.
     */
    var apiUrl: String?
        get() = preferences.getString(KEY_API_URL, null)
        set(value) = preferences.edit().putString(KEY_API_URL, value).apply()

    var userId: String?
        get() = preferences.getString(KEY_USER_ID, null)
        set(value) = preferences.edit().putString(KEY_USER_ID, value).apply()

    var userToken: String?
        get() = preferences.getString(KEY_USER_TOKEN, null)
        set(value) = preferences.edit().putString(KEY_USER_TOKEN, value).apply()

    companion object {
        private const val PREFERENCES_NAME = "telmetia_preferences"
        private const val KEY_API_URL = "api_url"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_TOKEN = "user_token"
    }
}
