package ai.homebase.common.Util

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object ScreenUtil {

    /**
     * Density-independent pixels to whole pixels for the context's display.
     */
    fun dpToPx(context: Context, dp: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * The system's status bar height in pixels, 0 when the platform defines none.
     */
    fun getStatusBarHeight(resources: Resources): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }
}
