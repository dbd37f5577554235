/*
 * Keeps the admin's signed-in flag and admin string as properties backed by a private preference
 * file.
 */
package ai.homebase.admin.util

import ai.homebase.common.SharedPreferencesExtension
import android.content.Context

class HomebaseAdminPreferences(context: Context) {
    private val preferences = SharedPreferencesExtension(context.applicationContext, "ADMIN_PREFERENCES_NAME")

    var isSignedIn by preferences.boolean("signed_in")
    var admin by preferences.string("admin")

    fun clear() = preferences.clear()
}
