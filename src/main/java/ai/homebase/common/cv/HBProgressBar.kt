/*
 * Wraps a LoadingSpinner in a ConstraintLayout so a loading indicator can be placed in layouts and
 * switched between spinning colours and static error or complete icons. The constructor adds the
 * inflated layout, then either reads XML attributes, which set style and background and start
 * spinning, or, without attributes, applies DarkBlue with the background on and does not start
 * spinning. Callers drive it with startSpin, stopSpin, show, hide and setProgressBarStyle;
 * startSpin also makes a GONE view visible.
 */
package ai.homebase.common.cv

import ai.homebase.common.R
import ai.homebase.common.ui.widget.LoadingSpinner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Child View of ConstraintLayout that provides a loading spinner with various options to be displayed in
 * View hierarchies.
 */
class HBProgressBar : ConstraintLayout {

    /**
     * Error and Complete show fixed icons and cannot be chosen through the XML integer, which only
     * reaches the first four values.
     */
    enum class ProgressBarStyle {
        LightBlue,
        DarkBlue,
        White,
        Orange,
        Error,
        Complete
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addView(LayoutInflater.from(context).inflate(R.layout.cv_hb_progressbar, this, false))
        if (attrs != null) {
            init(attrs)
        } else {
            setProgressBarStyle(ProgressBarStyle.DarkBlue)
            enableBackground()
        }
    }

    private fun init(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HBProgressBar)
        // With no hbProgressBarStyle the default 0 gives LightBlue, unlike the DarkBlue used when
        // no attributes exist.
        setProgressBarStyle(typedArray.getInt(R.styleable.HBProgressBar_hbProgressBarStyle, 0))

        if (typedArray.getBoolean(R.styleable.HBProgressBar_hbBackgroundVisible, false)) {
            enableBackground()
        } else {
            disableBackground()
        }

        // Every bar inflated with attributes starts spinning at once.
        this.startSpin()
        typedArray.recycle()
    }

    fun hide() {
        visibility = View.GONE
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun startSpin() {
        // Only GONE is undone here; an INVISIBLE bar stays invisible while it spins.
        if (visibility == View.GONE) {
            show()
        }
        findViewById<LoadingSpinner>(R.id.hbProgressBarLoadingSpinner).startSpin(720L)
    }

    fun stopSpin() {
        findViewById<LoadingSpinner>(R.id.hbProgressBarLoadingSpinner).stopSpin()
    }

    fun disableBackground() {
        // Clearing the inner container's background leaves only the spinner image.
        findViewById<ConstraintLayout>(R.id.hbProgressBarConstraintParent).background = null
    }

    fun enableBackground() {
        findViewById<ConstraintLayout>(R.id.hbProgressBarConstraintParent).background = resources.getDrawable(R.drawable.background_progressbar, context.theme)
    }

    private fun setProgressBarStyle(styleValue: Int) {
        setProgressBarStyle(
            when {
                styleValue == 0 -> {
                    ProgressBarStyle.LightBlue
                }
                styleValue == 1 -> {
                    ProgressBarStyle.DarkBlue
                }
                styleValue == 2 -> {
                    ProgressBarStyle.White
                }
                else -> {
                    ProgressBarStyle.Orange
                }
            }
        )
    }

    fun setProgressBarStyle(style: ProgressBarStyle) {
        when (style) {
            ProgressBarStyle.Error -> {
                // Error and Complete stop spinning before the static icon is set; the spinner
                // styles only swap the image and neither start nor stop spinning.
                findViewById<LoadingSpinner>(R.id.hbProgressBarLoadingSpinner).stopSpin()
                findViewById<LoadingSpinner>(R.id.hbProgressBarLoadingSpinner).setImageDrawable(
                    R.drawable.ic_error,
                    false
                )
            }
            ProgressBarStyle.Complete -> {
                findViewById<LoadingSpinner>(R.id.hbProgressBarLoadingSpinner).stopSpin()
                findViewById<LoadingSpinner>(R.id.hbProgressBarLoadingSpinner).setImageDrawable(
                    R.drawable.ic_complete,
                    false
                )
            }
            else -> {
                val imgId = when (style) {
                    ProgressBarStyle.LightBlue -> {
                        R.drawable.load_spinner_blue
                    }
                    ProgressBarStyle.DarkBlue -> {
                        R.drawable.load_spinner_dark
                    }
                    ProgressBarStyle.White -> {
                        R.drawable.load_spinner_light
                    }
                    else -> {
                        R.drawable.load_spinner_orange
                    }
                }

                findViewById<LoadingSpinner>(R.id.hbProgressBarLoadingSpinner).setImageDrawable(
                    imgId,
                    true
                )
            }
        }
    }
}
