/*
 * Renders a circular device button with a text label that can be swapped for a progress bar while
 * loading, a light or dark colour scheme, and an optional endless rotation of its background
 * image. Layout attributes choose the initial style, text and loading state through init, and the
 * public methods change them later. The loading swaps run through delayAction(100) instead of
 * immediately, which also holds for the calls made from init during construction.
 */
package ai.homebase.iot.cv

import ai.homebase.common.Util.ConstraintAnimationUtil
import ai.homebase.common.cv.HBProgressBar
import ai.homebase.common.extensions.delayAction
import ai.homebase.common.services.HapticService
import ai.homebase.iot.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

class DeviceButton : ConstraintLayout {

    private var hapticEnabled: Boolean = false
    /**
     * Set by setStyleLight and setStyleDark; assigning it directly only changes the flag and does
     * not restyle the views.
     */
    var isDarkStyle: Boolean = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addView(LayoutInflater.from(context).inflate(R.layout.cv_device_button, this, false))

        attrs?.let {
            init(attrs)
        }
    }

    fun init(attrs: AttributeSet) {
        val viewAttrs = context.obtainStyledAttributes(
                attrs,
                R.styleable.DeviceButton)

        // A missing iotDarkStyle attribute reads as false, so the light style is the default.
        if (viewAttrs.getBoolean(R.styleable.DeviceButton_iotDarkStyle, false)) {
            setStyleDark()
        } else {
            setStyleLight()
        }

        if (viewAttrs.hasValue(R.styleable.DeviceButton_iotButtonText)) {
            findViewById<TextView>(R.id.tvButtonText)
                    .text = viewAttrs.getString(R.styleable.DeviceButton_iotButtonText)
        }

        if (viewAttrs.getBoolean(R.styleable.DeviceButton_iotLoading, false)) {
            startLoading()
        } else {
            stopLoading()
        }

        // Read after the loading calls above, but those only queue delayed work, so this ordering
        // has no effect on them.
        hapticEnabled = viewAttrs.getBoolean(R.styleable.DeviceButton_iotHapticEnabled, false)

        viewAttrs.recycle()
    }

    fun setClickListener(listener: View.OnClickListener) {
        this.setOnClickListener {
            HapticService.doSingleShortVibrate(context)
            listener.onClick(it)
        }
    }

    fun startLoading() {

        // The whole swap is deferred through delayAction(100), so the view still shows its
        // previous state right after this returns.
        delayAction(100) {
            findViewById<HBProgressBar>(R.id.progressbar)
                    .startSpin()

            ConstraintAnimationUtil(findViewById(R.id.clParent))
                    .setVisibility(findViewById<HBProgressBar>(R.id.progressbar).id, View.VISIBLE)
                    .setVisibility(findViewById<TextView>(R.id.tvButtonText).id, View.GONE)
                    .apply()
        }

    }

    fun stopLoading() {

        delayAction(100) {
            // The text becomes visible before the spinner is stopped, and both happen in the same
            // deferred block.
            ConstraintAnimationUtil(findViewById(R.id.clParent))
                    .setVisibility(findViewById<TextView>(R.id.tvButtonText).id, View.VISIBLE)
                    .setVisibility(findViewById<HBProgressBar>(R.id.progressbar).id, View.GONE)
                    .apply()

            findViewById<HBProgressBar>(R.id.progressbar)
                    .stopSpin()
        }

    }

    fun startBackgroundSpin() {
        // The pivots at 0.5 RELATIVE_TO_SELF rotate the image around its own centre through one
        // full turn.
        val anim = RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        // One turn every 2160 ms, repeated forever; the linear interpolator keeps the speed
        // constant, so there is no visible easing where a turn ends and the next begins.
        anim.setDuration(2160)
        anim.setRepeatCount(Animation.INFINITE)
        anim.setInterpolator(LinearInterpolator())
        anim.setFillAfter(true)

        findViewById<ImageView>(R.id.ivBackground)
                .startAnimation(anim)
    }


    fun stopBackgroundSpin() {
        // clearAnimation removes the infinite rotation started above; fillAfter only mattered
        // while the animation was attached.
        findViewById<ImageView>(R.id.ivBackground)
                .clearAnimation()
    }

    /**
     * Uses dark blue text, the light circle drawable and the DarkBlue progress bar; setStyleDark
     * swaps all three for white text, the plain circle and the White bar.
     */
    fun setStyleLight() {
        isDarkStyle = false
        findViewById<TextView>(R.id.tvButtonText)
                .setTextColor(resources.getColor(R.color.homebase_dark_blue, this.context.theme))

        findViewById<ImageView>(R.id.ivBackground)
                .setImageDrawable(resources.getDrawable(R.drawable.ic_circle_button_light2, this.context.theme))

        findViewById<HBProgressBar>(R.id.progressbar)
                .setProgressBarStyle(HBProgressBar.ProgressBarStyle.DarkBlue)
    }

    fun setStyleDark() {
        isDarkStyle = true
        findViewById<TextView>(R.id.tvButtonText)
                .setTextColor(resources.getColor(R.color.homebase_text_white, this.context.theme))

        findViewById<ImageView>(R.id.ivBackground)
                .setImageDrawable(resources.getDrawable(R.drawable.ic_circle_button, this.context.theme))

        findViewById<HBProgressBar>(R.id.progressbar)
                .setProgressBarStyle(HBProgressBar.ProgressBarStyle.White)
    }

    fun setButtonText(str: String) {
        findViewById<TextView>(R.id.tvButtonText).text = str
    }

    fun setButtonText(strId: Int) {
        findViewById<TextView>(R.id.tvButtonText).text = resources.getString(strId)
    }

}
