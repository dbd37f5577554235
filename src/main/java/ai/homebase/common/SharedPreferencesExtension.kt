/*
 * Wraps one private SharedPreferences file and hands out property delegates bound to single keys.
 * Reading a property queries the file each time. Writing opens an editor, stores the value and
 * applies it. Missing keys read as null, false or a supplied default.
 */
package ai.homebase.common

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SharedPreferencesExtension(context: Context, name: String) {
    /**
     * With MODE_PRIVATE, any two instances given the same name read and write the same file.
     */
    val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * SharedPreferences extension function, so we won't need to call edit() and apply()
     * ourselves on every SharedPreferences operation.
     */
    private inline fun SharedPreferences.edit(operation: SharedPreferences.Editor.() -> Unit) {
        // Each setter opens its own editor for one change. apply updates memory at once and writes
        // to disk asynchronously.
        edit().run {
            operation()
            apply()
        }
    }

    /**
     * get()/set() methods for string/boolean, you can add others if needed.
     */

    fun string(key: String): ReadWriteProperty<Any?, String?> =
        object : ReadWriteProperty<Any?, String?> {
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
                // Writing null through putString removes the key, so a later read returns null.
                preferences.edit { putString(key, value) }
            }

            override fun getValue(thisRef: Any?, property: KProperty<*>): String? = preferences.getString(key, null)
        }

    fun boolean(key: String): ReadWriteProperty<Any?, Boolean> =
        object : ReadWriteProperty<Any?, Boolean> {
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
                preferences.edit { putBoolean(key, value) }
            }

            // A missing key reads as false, so an unset flag cannot be told apart from a stored
            // false.
            override fun getValue(thisRef: Any?, property: KProperty<*>) = preferences.getBoolean(key, false)
        }

    // The underscore variants take a default for a missing key.
    fun int_(key: String, defaultValue: Int = 0): ReadWriteProperty<Any?, Int> =
        object : ReadWriteProperty<Any?, Int> {
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
                preferences.edit { putInt(key, value) }
            }

            // Example: with nothing stored, int_("count") reads 0 and int_("count", 5) reads 5
            // until a value is written.
            override fun getValue(thisRef: Any?, property: KProperty<*>) = preferences.getInt(key, defaultValue)
        }

    fun boolean_(key: String, defaultValue: Boolean = false): ReadWriteProperty<Any?, Boolean> =
        object : ReadWriteProperty<Any?, Boolean> {
            override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
                preferences.edit { putBoolean(key, value) }
            }

            override fun getValue(thisRef: Any?, property: KProperty<*>) = preferences.getBoolean(key, defaultValue)
        }

    /**
     * Clears the preferences object underlying this class.
     */

    fun clear(){
        // Inside the lambda the receiver is the Editor, so this calls Editor.clear. It removes
        // every key in the file, not only the keys bound to delegates.
        preferences.edit { clear() }
    }
}
