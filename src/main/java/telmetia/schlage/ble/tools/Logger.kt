package telmetia.schlage.ble.tools

import android.util.Log

import com.google.gson.Gson

/**
 * Log output of the lock layer under one tag. Debug and info lines are written only after
 * setDebug(true); errors and breadcrumbs always are.
 */
object Logger {
    private const val TAG = "TelmetiaBLE"
    private var isDebug = false

    fun setDebug(canDebug: Boolean) {
        isDebug = canDebug
    }

    fun debug(message: String?) {
        if (isDebug) Log.d(TAG, message.toString())
    }

    fun debug(throwable: Throwable) {
        if (isDebug) Log.d(TAG, throwable.message.toString(), throwable)
    }

    fun info(message: String?) {
        if (isDebug) Log.i(TAG, message.toString())
    }

    fun error(message: String?) {
        Log.e(TAG, message.toString())
    }

    fun error(throwable: Throwable) {
        Log.e(TAG, throwable.message.toString(), throwable)
    }

    /**
     * Marks a step on the way to an error, so the lines before an error tell how it was reached.
     */
    fun leaveBreadcrumb(message: String?) {
        Log.i(TAG, "Breadcrumb: $message")
    }

    fun logObject(obj: Any?) {
        debug(toJson(obj))
    }

    fun logObjectAsError(obj: Any?) {
        if (obj is Throwable) error(obj) else error(toJson(obj))
    }

    /**
     * JSON of the object, or its toString() when Gson cannot write it.
     */
    private fun toJson(obj: Any?): String =
        try {
            Gson().toJson(obj)
        } catch (e: Exception) {
            obj.toString()
        }
}
