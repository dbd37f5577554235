package ai.homebase.admin.util

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Each delegated property reads the private preferences file on every get and writes it on every
 * set.
 */
internal class SharedPreferencesExtension(context: Context, name: String) {
    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * SharedPreferences extension function, so we won't need to call edit() and apply()
     * ourselves on every SharedPreferences operation.
     */
    private inline fun SharedPreferences.edit(operation: SharedPreferences.Editor.() -> Unit) {
        edit().run {
            operation()
            // apply() updates memory at once and writes to disk in the background.
            apply()
        }
    }

    /**
     * get()/set() methods for string/boolean, you can add others if needed.
     */

    fun string(key: String): ReadWriteProperty<Any?, String?> =
        object : ReadWriteProperty<Any?, String?> {
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
                // Writing null removes the key.
                preferences.edit { putString(key, value) }
            }

            // A missing key reads as null.
            override fun getValue(thisRef: Any?, property: KProperty<*>): String? = preferences.getString(key, null)
        }

    fun boolean(key: String): ReadWriteProperty<Any?, Boolean> =
        object : ReadWriteProperty<Any?, Boolean> {
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
                preferences.edit { putBoolean(key, value) }
            }

            // A missing key reads as false.
            override fun getValue(thisRef: Any?, property: KProperty<*>) = preferences.getBoolean(key, false)
        }

    /**
     * Clears the preferences object underlying this class.
     */

    fun clear(){
        // Removes every key in this file, not only those delegated here.
        preferences.edit { clear() }
    }
}
