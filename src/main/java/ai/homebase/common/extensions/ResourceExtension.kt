/*
 * Reads the platform's status bar height dimension, in pixels.
 */
package ai.homebase.common.extensions

import android.content.res.Resources

val Resources.statusBarHeight: Int
    get() {
        val statusBarHeightId: Int = getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when no such resource exists, so the height falls back to 0.
        return if (statusBarHeightId > 0) getDimensionPixelSize(statusBarHeightId) else 0
    }
