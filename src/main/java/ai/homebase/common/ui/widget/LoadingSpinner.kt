package ai.homebase.common.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image (a spinner drawable) that turns around its centre while loading.
 */
class LoadingSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * False while the image is not a spinner (an error or complete mark), which is never turned.
     */
    private var isSpinner = true

    /**
     * Sets the image; [isSpinner] tells whether it is a spinner that startSpin may turn. A
     * non-spinner image stops any running spin.
     */
    fun setImageDrawable(@DrawableRes drawableId: Int, isSpinner: Boolean) {
        this.isSpinner = isSpinner
        if (!isSpinner) stopSpin()
        setImageResource(drawableId)
    }

    /**
     * Starts a steady full turn every [durationMs], repeated until stopSpin. A running spin is
     * restarted.
     */
    fun startSpin(durationMs: Long = 1000L) {
        clearAnimation()
        if (!isSpinner) return
        startAnimation(RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = durationMs
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        })
    }

    fun stopSpin() {
        clearAnimation()
    }
}
