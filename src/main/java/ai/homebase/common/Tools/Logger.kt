package ai.homebase.common.Tools

import android.util.Log

import com.bugsnag.android.Bugsnag
import com.google.gson.Gson

/**
 * App-wide log. Messages go to logcat under one tag; breadcrumbs also go to Bugsnag once it is
 * initialised. A Throwable is logged with its stack trace.
 */
object Logger {

    private const val TAG = "Homebase"

    fun debug(message: Any?) {
        if (message is Throwable) Log.d(TAG, message.message, message) else Log.d(TAG, message.toString())
    }

    fun info(message: Any?) {
        if (message is Throwable) Log.i(TAG, message.message, message) else Log.i(TAG, message.toString())
    }

    fun error(message: Any?) {
        if (message is Throwable) Log.e(TAG, message.message, message) else Log.e(TAG, message.toString())
    }

    /**
     * Logs the object as JSON at error level, so it shows in release logs.
     */
    fun logObjectAsError(obj: Any?) {
        error(try { Gson().toJson(obj) } catch (e: Exception) { obj.toString() })
    }

    fun leaveBreadcrumb(message: String?) {
        Log.i(TAG, message.toString())
        // Bugsnag throws when it has not been initialised (e.g. before Application.onCreate).
        try {
            Bugsnag.leaveBreadcrumb(message.toString())
        } catch (e: IllegalStateException) {
        }
    }
}
