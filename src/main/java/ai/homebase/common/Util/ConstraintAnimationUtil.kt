/*
 * Batches constraint changes on a ConstraintLayout and animates them as one transition. The
 * constructor starts a delayed transition and copies the layout's current constraints.
 * setVisibility edits that copy and returns this for chaining. apply writes the copy back, so
 * nothing moves until apply is called.
 */
package ai.homebase.common.Util

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.Transition
import androidx.transition.TransitionManager

class ConstraintAnimationUtil(
    private val constraintView: ConstraintLayout,
    private val transition: Transition? = null
) {

    private var constraintSet: ConstraintSet

    init {
        TransitionManager.beginDelayedTransition(this.constraintView, this.transition)
        constraintSet = ConstraintSet()
        constraintSet.clone(this.constraintView)
    }

    fun apply() {
        constraintSet.applyTo(this.constraintView)
    }

    fun setVisibility(viewId: Int, visibility: Int): ConstraintAnimationUtil {
        this.constraintSet.setVisibility(viewId, visibility)
        return this
    }

    fun setAlpha(viewId : View, alpha : Float, durationMs: Long = 750) : ConstraintAnimationUtil {
        // A non-negative duration set on the transition takes precedence. With no transition, or
        // with a Transition left at its default of -1, durationMs is used, such as 750.
        val duration = transition?.duration?.takeIf { it >= 0 } ?: durationMs
        // The fade runs on the view's own property animator, outside the constraint set, so it
        // starts now and does not wait for apply().
        viewId.animate().alpha(alpha).apply {
            setDuration(duration)
        }

        return this
    }
}
