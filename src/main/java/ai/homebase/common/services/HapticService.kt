/*
 * Plays fixed vibration patterns through the system Vibrator, and the methods differ only in their
 * pattern; a null context or a missing vibrator skips the call.
 */
package ai.homebase.common.services

import android.content.Context
import android.os.Vibrator

import androidx.core.content.ContextCompat

object HapticService {

    fun doDoubleVibrate(context: Context?) {
        if (context != null) {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)
            // Pattern values alternate off and on durations in ms: no delay, 500 on, 200 off, 500
            // on; a repeat index of -1 plays it once.
            val patter = longArrayOf(0, 500, 200, 500)
            vibrator?.vibrate(patter, -1)
        }
    }

    fun doSingleVibrate(context: Context?) {
        if (context != null) {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)
            val patter = longArrayOf(0, 500)
            vibrator?.vibrate(patter, -1)
        }
    }

    fun doSingleShortVibrate(context: Context?) {
        if (context != null) {
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)
            val patter = longArrayOf(0, 150)
            vibrator?.vibrate(patter, -1)
        }
    }

}
