package ai.homebase.common

import ai.homebase.common.Network.response.MobileAccessInfo

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.telmetia.accesssdk.models.AlPayload

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The signed-in user's stored values. The user and the app configuration are kept as the JSON
 * strings the callers write; the other objects are stored as JSON by this class. The store is the
 * one AdminPreferences and HomebaseTenantPreferences use, so current_building is shared with
 * AdminPreferences and clear() empties all three.
 */
class HomebaseUserPreferences(context: Context) {

    private val preferences =
        SharedPreferencesExtension(context.applicationContext, "USER_PREFERENCES_NAME")

    var user by preferences.string("user")
    var isSignedIn by preferences.boolean("signed_in")
    var pendingEmail by preferences.string("pending_email")
    var currentBuilding by preferences.int_("current_building")
    var appConfig by preferences.string("app_config")
    var firstEngageComplete by preferences.boolean("first_engage_complete")
    var pushNotificationStarted by preferences.boolean("push_notification_started")

    var climateShortcuts: ClimateShortCuts? by json("climate_shortcuts", ClimateShortCuts::class.java)
    var bleCredAccessInfo: MobileAccessInfo? by json("ble_cred_access_info", MobileAccessInfo::class.java)
    var bleCredPayload: AlPayload? by json("ble_cred_payload", AlPayload::class.java)

    /**
     * Removes every stored value, including the signed-in flag.
     */
    fun clear() {
        preferences.clear()
    }

    // A missing key or a null value reads as null; writing null removes the key.
    private fun <T> json(key: String, type: Class<T>): ReadWriteProperty<Any?, T?> =
        object : ReadWriteProperty<Any?, T?> {
            override fun getValue(thisRef: Any?, property: KProperty<*>): T? =
                preferences.preferences.getString(key, null)?.let { Gson().fromJson(it, type) }

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
                val editor: SharedPreferences.Editor = preferences.preferences.edit()
                if (value == null) editor.remove(key).apply() else editor.putString(key, Gson().toJson(value)).apply()
            }
        }
}
