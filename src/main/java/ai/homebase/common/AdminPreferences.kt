/*
 * Stores the current building and installer flag as delegated properties in a preferences store
 * that HomebaseTenantPreferences also opens by name.
 */
package ai.homebase.common

import android.content.Context

class AdminPreferences(context: Context) {

    private val preferences =
        SharedPreferencesExtension(context.applicationContext, "USER_PREFERENCES_NAME")

    var currentBuilding by preferences.int_("current_building")
    var isInstaller by preferences.boolean_("installer_unlocked")

    fun clear() {
        preferences.clear()
    }
}
