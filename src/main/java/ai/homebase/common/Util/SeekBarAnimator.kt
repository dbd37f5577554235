/*
 * Animates a SeekBar's "progress" property toward a target and keeps the latest animator so it can
 * be checked or cancelled.
 */
package ai.homebase.common.Util

import android.animation.ObjectAnimator
import android.widget.SeekBar

class SeekBarAnimator(val seekbar: SeekBar) {
    private var animator: ObjectAnimator? = null


    fun isAnimating(): Boolean {
        return animator?.isRunning == true
    }

    fun stop() {
        animator?.cancel()
    }

    fun start(goal: Int) {
        animator = ObjectAnimator.ofInt(seekbar, "progress", goal)
        // Auto-cancel stops any running animator on the same target and property, so a new start
        // replaces the old one.
        animator?.setAutoCancel(true)
        animator?.start()
    }
}
