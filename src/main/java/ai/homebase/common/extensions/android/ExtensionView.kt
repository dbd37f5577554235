/*
 * View extensions for visibility, click blocking and Glide image loading; only disableClickable
 * outlives its call, by waiting in ioScope before restoring clickability in uiScope.
 */
package ai.homebase.common.extensions.android

import ai.homebase.common.ioScope
import ai.homebase.common.uiScope
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun View.visible() = run { visibility = View.VISIBLE }

fun View.invisible() = run { visibility = View.INVISIBLE }

fun View.gone() = run { visibility = View.GONE }

/**
 * False maps to GONE, not INVISIBLE, so the view gives up its layout space.
 */
fun View.setVisible(isVisible: Boolean) = if (isVisible) visible() else gone()

/**
 * A duration of zero or less leaves the view unclickable until enableClickable is called.
 */
fun View.disableClickable(duration: Long = 0L) {
    isClickable = false
    if (duration > 0L) {
        ioScope.launch {
            delay(duration)
            uiScope.launch {
                isClickable = true
            }
        }
    }
}

fun View.enableClickable() {
    isClickable = true
}

fun ImageView.load(url: String) {
    Glide.with(context)
        .load(url)
        .into(this)
}
