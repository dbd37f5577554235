/*
 * Builds a display name from the device manufacturer and model, prefixed by the Bluetooth name
 * from secure settings when a context is given and that setting is non-empty.
 */
package ai.homebase.common.services

import ai.homebase.common.R

import android.content.Context
import android.os.Build
import android.provider.Settings

object MobileService {
    fun getDeviceName(context: Context?): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // capitalize uppercases only the first letter of the manufacturer; the model is used as
        // is.
        var phoneDeviceName: String = manufacturer.capitalize() + " " + model

        // If we have context, can determine bluetooth name
        if (context != null) {
            val btDeviceName = Settings.Secure.getString(context.contentResolver, "bluetooth_name")
            if (btDeviceName != null && btDeviceName.isNotEmpty()) {
                phoneDeviceName = btDeviceName + " " + context.getString(R.string.single_dot) + " " + phoneDeviceName
            }
        }
        return phoneDeviceName
    }
}
