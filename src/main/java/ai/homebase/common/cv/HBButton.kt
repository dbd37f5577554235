/*
 * A ConstraintLayout-based button that inflates its own layout and offers style, text, click
 * handling and a loading state. XML attributes are read once at construction by init: it picks a
 * style from an integer code, sets the text, can start loading, and can zero a top margin and the
 * padding. Clicks pass through a disabled flag and optional haptic feedback before reaching the
 * caller's listener. Loading swaps text and spinner by fading their alpha. The delayed spinner
 * stop is held in a CompositeDisposable that is recreated on attach and disposed on detach.
 */
package ai.homebase.common.cv

import ai.homebase.common.R
import ai.homebase.common.Tools.Logger
import ai.homebase.common.Util.ConstraintAnimationUtil
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.cv.enums.ButtonStyle
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.ui.widget.LoadingSpinner
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class HBButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Only the click and long-click listeners read this flag; it changes neither the look nor the
     * view's enabled state.
     */
    private var isButtonClickDisabled = false
    /**
     * It is a var because onAttachedToWindow replaces it: a disposed CompositeDisposable disposes
     * anything added to it at once.
     */
    private var compositeDisposable = CompositeDisposable()
    /**
     * Applied by the constructor only when no attributes are given.
     */
    private var style: ButtonStyle = ButtonStyle.SOLID_BLUE
    private var isHapticEnabled = true
    /**
     * Fade length in milliseconds. stopLoading waits this plus 250 ms, so 550 ms, before stopping
     * the spin.
     */
    private val animationDuration = 300L

    init {
        // Inflated with attachToRoot false and then added, so the layout's root becomes the single
        // child of this view.
        val rootView = LayoutInflater.from(context).inflate(R.layout.cv_hb_button, this, false)
        addView(rootView)
        // With no attributes, only the default style is applied, and the text stays as the layout
        // defines it.
        if (attrs != null) init(attrs) else setButtonStyle(style)
    }

    fun init(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.HBButton).apply {

            // The default 0 falls into the empty else branch of setButtonStyle(Int), so no style
            // is applied when hbButtonStyle is missing. For example, 3 maps to BORDER_BLUE.
            setButtonStyle(getInt(R.styleable.HBButton_hbButtonStyle, 0))

            if (hasValue(R.styleable.HBButton_hbButtonText)) {
                // Only an attribute that is present replaces the layout's text.
                setButtonText(getString(R.styleable.HBButton_hbButtonText)!!)
            }

            // Calls startLoading during construction, so the button starts with the text faded out
            // and the spinner showing.
            if ((getBoolean(R.styleable.HBButton_hbLoading, false))) {
                startLoading()
            }

            if ((getBoolean(R.styleable.HBButton_hbDisableMarginTop, false))) {
                findViewById<View>(R.id.viewButton).apply {
                    // Reassigning layoutParams makes the view request a new layout, so the 0 dp
                    // margin (0 px) takes effect.
                    layoutParams =(layoutParams as ConstraintLayout.LayoutParams).apply {
                        topMargin = ScreenUtil.dpToPx(context, 0)
                    }
                }
            }

            isHapticEnabled = getBoolean(R.styleable.HBButton_hbHapticEnabled, true)

            if ((getBoolean(R.styleable.HBButton_hbDisableMarginBottom, false))) {
                val paddingSize = ScreenUtil.dpToPx(context, 0)
                // Sets all four paddings of the inner parent to zero, not only the bottom one.
                findViewById<ConstraintLayout>(R.id.constraintParent).setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
            }

            // Returns the TypedArray to the system, so it must be the last use of it; no reads may
            // follow.
            recycle()
        }
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    val isVisible: Boolean
        get() = visibility == View.VISIBLE

    fun disableButton() {
        isButtonClickDisabled = true
    }

    fun enableButton() {
        isButtonClickDisabled = false
    }

    fun setButtonText(buttonText: String) {
        findViewById<TextView>(R.id.textViewButtonText).text = buttonText
    }

    fun setClickListener(listener: OnClickListener) {
        // The disabled flag is read at click time, so disableButton() blocks a listener set before
        // it, and enableButton() lets one set while disabled fire.
        findViewById<ConstraintLayout>(R.id.constraintParent).setOnClickListener {
            // A disabled click returns early, with no haptic feedback and no call to the listener.
            if (isButtonClickDisabled) return@setOnClickListener
            if (isHapticEnabled) {
                findViewById<ConstraintLayout>(R.id.constraintParent).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            }
            // The view passed on is the inner constraintParent, not this HBButton.
            listener.onClick(it)

        }
    }

    fun setLongClickListener(listener: OnLongClickListener) {
        // Like setClickListener, this checks the disabled flag at click time.
        findViewById<ConstraintLayout>(R.id.constraintParent).setOnLongClickListener {
            // The && short-circuits, so a disabled button never calls the listener and returns
            // false, leaving the long press unconsumed.
            !isButtonClickDisabled && listener.onLongClick(it)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun startLoading() {
        // Returns if the spinner is already fully opaque, so repeated calls don't restart the
        // fade. A call made mid-fade (alpha below 1) still goes ahead.
        if (findViewById<LoadingSpinner>(R.id.progressBar).alpha == 1f) return

        // Both alpha changes are queued on one helper and started together by apply().
        ConstraintAnimationUtil(this)
            .setAlpha(findViewById<TextView>(R.id.textViewButtonText), 0f, animationDuration)
            .setAlpha(findViewById<LoadingSpinner>(R.id.progressBar), 1f, animationDuration)
            .apply()

        // Spinning starts at once, while the fade-in is still running.
        findViewById<LoadingSpinner>(R.id.progressBar).startSpin()
        findViewById<LoadingSpinner>(R.id.progressBar).visible()
    }

    fun isLoading(): Boolean {
        // Needs both visibility and a non-zero alpha. During a stop fade this stays true until the
        // spinner alpha reaches 0, even though the spinner remains VISIBLE.
        return findViewById<LoadingSpinner>(R.id.progressBar).visibility == View.VISIBLE && findViewById<LoadingSpinner>(R.id.progressBar).alpha > 0f
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun stopLoading() {
        // Text alpha is the guard here, so stopping when the text is already fully shown does
        // nothing.
        if (findViewById<TextView>(R.id.textViewButtonText).alpha == 1f) return

        ConstraintAnimationUtil(this)
            .setAlpha(findViewById<TextView>(R.id.textViewButtonText), 1f, animationDuration)
            .setAlpha(findViewById<LoadingSpinner>(R.id.progressBar), 0f, animationDuration)
            .apply()

        // Stop spinning only after the fade-out has finished
        compositeDisposable.add(Observable.timer(animationDuration + 250L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // observeOn moves the callback to the main thread, because the timer emits on a
                // background scheduler and stopSpin touches the view. Errors go to Logger. The
                // spinner is never hidden here, only faded to alpha 0.
                findViewById<LoadingSpinner>(R.id.progressBar).stopSpin()
            }, { Logger.error(it) })
        )
    }

    /**
     * Works in two passes. The first gives the four solid styles white text and a light spinner,
     * and gives every other style a dark spinner. The second sets the background and may override
     * both. Example: BORDER_RED gets the dark spinner, then the second pass replaces it with the
     * blue one and sets red text.
     */
    fun setButtonStyle(style: ButtonStyle) {
        when (style) {
            ButtonStyle.SOLID_RED,
            ButtonStyle.SOLID_BLUE,
            ButtonStyle.SOLID_DARK_BLUE,
            ButtonStyle.SOLID_BLUE_INACTIVE -> {
                findViewById<TextView>(R.id.textViewButtonText).setTextColor(context.resources.getColor(R.color.homebase_text_white))
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_light))
            }
            else -> {
                // Text color is not set in this pass; the second pass sets it for every listed
                // non-solid style.
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_dark))
            }
        }

        when (style) {
            ButtonStyle.SOLID_RED -> {
                // SOLID_RED relies on the first pass for its white text color.
                findViewById<View>(R.id.viewButton).background = context.getDrawable(R.drawable.button_red_solid)
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_light))
            }
            ButtonStyle.SOLID_BLUE -> {
                findViewById<View>(R.id.viewButton).background = context.getDrawable(R.drawable.button_blue_solid)
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_light))
            }
            ButtonStyle.SOLID_BLUE_INACTIVE -> {
                findViewById<View>(R.id.viewButton).background = context.getDrawable(R.drawable.button_blue_solid_inactive)
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_light))
            }
            ButtonStyle.SOLID_DARK_BLUE -> {
                findViewById<View>(R.id.viewButton).background = context.getDrawable(R.drawable.button_appliance_dark)
                findViewById<TextView>(R.id.textViewButtonText).setTextColor(context.resources.getColor(R.color.homebase_text_white))
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_light))
            }
            ButtonStyle.SOLID_DARK_BLUE_INACTIVE -> {
                findViewById<View>(R.id.viewButton).background = context.getDrawable(R.drawable.button_appliance_light)
                // Primary-dark text and a dark spinner match its light background.
                findViewById<TextView>(R.id.textViewButtonText).setTextColor(context.resources.getColor(R.color.colorPrimaryDark))
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_dark))
            }
            ButtonStyle.BORDER_RED -> {
                findViewById<View>(R.id.viewButton).background = context.getDrawable(R.drawable.button_white_border_red)
                findViewById<TextView>(R.id.textViewButtonText).setTextColor(context.resources.getColor(R.color.homebase_text_red))
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_blue))
            }
            ButtonStyle.BORDER_BLUE -> {
                findViewById<View>(R.id.viewButton).background = context.getDrawable(R.drawable.button_white_border_blue)
                findViewById<TextView>(R.id.textViewButtonText).setTextColor(context.resources.getColor(R.color.colorPrimary))
                // Unlike BORDER_RED, this style keeps a light spinner.
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_light))
            }
            ButtonStyle.CLIMATE_ORANGE -> {
                findViewById<View>(R.id.viewButton).background = context.getDrawable(R.drawable.button_white_border_orange)
                findViewById<TextView>(R.id.textViewButtonText).setTextColor(context.resources.getColor(R.color.homebase_orange))
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_orange))

            }
            ButtonStyle.CLIMATE_BLUE -> {
                findViewById<View>(R.id.viewButton).background = context.getDrawable(R.drawable.button_white_border_blue)
                findViewById<TextView>(R.id.textViewButtonText).setTextColor(context.resources.getColor(R.color.homebase_blue))
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_blue))

            }
            ButtonStyle.WHITE -> {
                findViewById<View>(R.id.viewButton).background = context.getDrawable(R.drawable.button_white)
                findViewById<TextView>(R.id.textViewButtonText).setTextColor(context.resources.getColor(R.color.colorPrimaryDark))
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_blue))

            }
            ButtonStyle.TRANSPARENT -> {
                findViewById<View>(R.id.viewButton).background = context.getDrawable(R.drawable.button_transparent)
                findViewById<TextView>(R.id.textViewButtonText).setTextColor(context.resources.getColor(R.color.colorPrimaryDark))
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_blue))

            }
            ButtonStyle.NEUTRAL_RED_TEXT -> {
                // Same light-gray solid background handling as the other cases, with red text.
                findViewById<View>(R.id.viewButton).background = context.getDrawable(R.drawable.button_light_gray_solid)
                findViewById<TextView>(R.id.textViewButtonText).setTextColor(context.resources.getColor(R.color.homebase_text_red))
                findViewById<LoadingSpinner>(R.id.progressBar).setImageDrawable(context.getDrawable(R.drawable.load_spinner_light))

            }
            else -> {}
        }
    }

    /**
     * A fresh composite lets timers started after a reattach be tracked again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        compositeDisposable = CompositeDisposable()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposing cancels any pending delayed stopSpin from stopLoading.
        compositeDisposable.dispose()
    }

    /**
     * Turns the hbButtonStyle codes 1–12 into ButtonStyle values. 0 and any other number leave the
     * current look unchanged, e.g. 7 gives SOLID_DARK_BLUE_INACTIVE.
     */
    fun setButtonStyle(style: Int) {
        when (style) {
            1 -> setButtonStyle(ButtonStyle.SOLID_BLUE)
            2 -> setButtonStyle(ButtonStyle.SOLID_BLUE_INACTIVE)
            3 -> setButtonStyle(ButtonStyle.BORDER_BLUE)
            4 -> setButtonStyle(ButtonStyle.SOLID_RED)
            5 -> setButtonStyle(ButtonStyle.BORDER_RED)
            6 -> setButtonStyle(ButtonStyle.SOLID_DARK_BLUE)
            7 -> setButtonStyle(ButtonStyle.SOLID_DARK_BLUE_INACTIVE)
            8 -> setButtonStyle(ButtonStyle.CLIMATE_ORANGE)
            9 -> setButtonStyle(ButtonStyle.CLIMATE_BLUE)
            10 -> setButtonStyle(ButtonStyle.WHITE)
            11 -> setButtonStyle(ButtonStyle.TRANSPARENT)
            12 -> setButtonStyle(ButtonStyle.NEUTRAL_RED_TEXT)
            else -> {}
        }
    }
}
