/*
 * Keeps tenant settings in the same named store as AdminPreferences: a building string via the
 * extension's delegate, and a lock order kept as Gson JSON under "custom_lock_order".
 */
package ai.homebase.common

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class HomebaseTenantPreferences(context: Context) {

    private val preferences =
        SharedPreferencesExtension(context.applicationContext, "USER_PREFERENCES_NAME")

    var building by preferences.string("building")

    // Stored as a JSON string
    var lockOrder: ObjectPriority? by object : ReadWriteProperty<Any?, ObjectPriority?> {
        override fun getValue(
            thisRef: Any?,
            property: KProperty<*>
        ): ObjectPriority? =
            preferences.preferences.getString("custom_lock_order", null).let { jsonValue ->
                Gson().fromJson(jsonValue, ObjectPriority::class.java)
            }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: ObjectPriority?) {
            val editor: SharedPreferences.Editor = preferences.preferences.edit()
            // apply() writes asynchronously, and serializing through Any::class.java uses the
            // value's runtime class.
            editor.putString("custom_lock_order", Gson().toJson(value as Any?, Any::class.java)).apply()
        }
    }

    fun clear() {
        preferences.clear()
    }

}
