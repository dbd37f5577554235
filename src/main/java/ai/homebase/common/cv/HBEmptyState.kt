/*
 * An empty-state panel that inflates a layout with an image, primary and secondary text, two
 * action buttons and a progress bar, and switches between a loading view and an empty message.
 * init reads the XML attributes once. showLoader and hideLoader then toggle the spinner, the
 * empty-state block and the buttons, and the hasButton flags set in init decide whether hideLoader
 * brings the buttons back. hide fades the inner root out before collapsing the whole view, while
 * hideImmediate and show switch visibility at once. Every accessor looks its child up by id on
 * each call.
 */
package ai.homebase.common.cv

import ai.homebase.common.R
import ai.homebase.common.cv.enums.ButtonStyle
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.disposables.CompositeDisposable

class HBEmptyState @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set only in init when hbButtonVisible is true, and read by hideLoader to restore the primary
     * button that showLoader hid; showButton does not set it.
     */
    private var hasButton = false
    /**
     * Set only when both hbButtonVisible and hbButton2Visible are true, so hideLoader restores the
     * second button only together with the first.
     */
    private var hasButton2 = false
    /**
     * Recreated on every attach and disposed on detach; nothing in this class adds subscriptions
     * to it.
     */
    private var compositeDisposable = CompositeDisposable()

    init {
        // The layout is inflated with attachToRoot false and then added by hand, so its root
        // becomes the single direct child of this view.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.cv_hb_empty_state, this, false)
        addView(view)
        // Attributes are only read for XML inflation; a view built in code keeps the layout's
        // defaults, including a visible secondary text and image.
        if (attrs != null) {
            init(attrs)
        }
    }

    /**
     * The order of steps matters: hbHide is applied before the loading check, so a hidden view
     * skips showLoader and hideLoader, which would call show() and make it visible again.
     */
    fun init(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.HBEmptyState).apply {
            // A default of -1 means no image was given, and in that case the image view is
            // collapsed instead of showing an empty frame.
            getResourceId(R.styleable.HBEmptyState_hbDrawableImage, -1).also {
                if (it != -1) {
                    findViewById<ImageView>(R.id.imageView).setImageResource(it)
                } else {
                    findViewById<ImageView>(R.id.imageView).gone()
                }
            }

            if (hasValue(R.styleable.HBEmptyState_hbPrimaryText)) {
                findViewById<TextView>(R.id.textViewEmptyStatePrimary).text =
                    getText(R.styleable.HBEmptyState_hbPrimaryText)
            }

            if (hasValue(R.styleable.HBEmptyState_hbSecondaryText)) {
                findViewById<TextView>(R.id.textViewEmptyStateSecondary).text =
                    getText(R.styleable.HBEmptyState_hbSecondaryText)
            } else {
                findViewById<TextView>(R.id.textViewEmptyStateSecondary).visibility = View.GONE
            }

            getBoolean(R.styleable.HBEmptyState_hbHide, false).also {
                if (it) {
                    this@HBEmptyState.gone()
                } else {
                    this@HBEmptyState.visible()
                }
            }

            getBoolean(R.styleable.HBEmptyState_hbButtonVisible, false).also {
                if (it) {
                    hasButton = true
                    findViewById<HBButton>(R.id.buttonAction).enableButton()
                    findViewById<HBButton>(R.id.buttonAction).visibility = View.VISIBLE

                    // hbButton2Visible is only read inside the first button's branch, so the
                    // second button can't be shown from XML without the first.
                    getBoolean(R.styleable.HBEmptyState_hbButton2Visible, false).also { button2Visible ->
                        if (button2Visible) {
                            hasButton2 = true
                            findViewById<HBButton>(R.id.buttonAction2).enableButton()
                            findViewById<HBButton>(R.id.buttonAction2).visibility = View.VISIBLE
                        }
                    }

                }
            }

            // hbLoading true starts the spinner; false calls hideLoader(true), which shows the
            // empty-state block and restores any flagged buttons.
            if (this@HBEmptyState.visibility == View.VISIBLE) {
                getBoolean(R.styleable.HBEmptyState_hbLoading, false).also {
                    if (it) {
                        showLoader()
                    } else {
                        hideLoader(true)
                    }
                }
            }

            // The second button's text is only applied when the first button also has text set.
            if (hasValue(R.styleable.HBEmptyState_hbButtonText)) {
                findViewById<HBButton>(R.id.buttonAction).setButtonText(getText(R.styleable.HBEmptyState_hbButtonText).toString())

                if (hasValue(R.styleable.HBEmptyState_hbButton2Text)) {
                    findViewById<HBButton>(R.id.buttonAction2).setButtonText(getText(R.styleable.HBEmptyState_hbButton2Text).toString())
                }
            }

            // Styles are passed as raw ints with 0 as the default, using HBButton's int overload
            // rather than the ButtonStyle one used by setButtonStyle.
            findViewById<HBButton>(R.id.buttonAction).setButtonStyle(
                getInt(R.styleable.HBEmptyState_hbButtonStyle, 0)
            )

            findViewById<HBButton>(R.id.buttonAction2).setButtonStyle(
                getInt(R.styleable.HBEmptyState_hbButton2Style, 0)
            )
        }.recycle()
    }

    /**
     * Fades the inner root to alpha 0 over 500 ms. On end or cancel, reset collapses the inner
     * root, sets its alpha back to 1 so a later show() is visible again, and collapses this view.
     */
    fun hide() {
        findViewById<ConstraintLayout>(R.id.constraintParent).animate()
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    reset()
                }

                override fun onAnimationCancel(animation: Animator) {
                    reset()
                }

                private fun reset() {
                    findViewById<ConstraintLayout>(R.id.constraintParent).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.constraintParent).alpha = 1.0F
                    this@HBEmptyState.gone()
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
            .alpha(0.0F).duration = 500L
    }

    /**
     * Collapses both the inner root and this view at once, without the fade or an alpha change.
     */
    fun hideImmediate() {
        findViewById<ConstraintLayout>(R.id.constraintParent).visibility = View.GONE
        this.gone()
    }

    fun show() {
        findViewById<ConstraintLayout>(R.id.constraintParent).visibility = View.VISIBLE
        this.visible()
    }

    /**
     * show() runs first, so calling this also unhides a view that was hidden. With isEmpty false,
     * the empty-state block keeps its current visibility, which after showLoader is GONE.
     */
    fun hideLoader(isEmpty: Boolean) {
        show()
        findViewById<HBProgressBar>(R.id.hbProgressBarLoading).gone()
        findViewById<HBProgressBar>(R.id.hbProgressBarLoading).hide()

        if (isEmpty) {
            findViewById<ConstraintLayout>(R.id.clEmptyState).visibility = View.VISIBLE
        }

        if (hasButton) {
            if (hasButton2) {
                findViewById<HBButton>(R.id.buttonAction2).visibility = View.VISIBLE
                findViewById<HBButton>(R.id.buttonAction2).enableButton()
            }
            findViewById<HBButton>(R.id.buttonAction).visibility = View.VISIBLE
            findViewById<HBButton>(R.id.buttonAction).enableButton()
        }
    }

    /**
     * Only the primary button and the empty-state block are collapsed here; the second button
     * keeps whatever visibility it had.
     */
    fun showLoader() {
        this.visible()
        findViewById<HBButton>(R.id.buttonAction).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clEmptyState).visibility = View.GONE

        show()
        findViewById<HBProgressBar>(R.id.hbProgressBarLoading).visible()
        findViewById<HBProgressBar>(R.id.hbProgressBarLoading).startSpin()
    }

    fun setImageIcon(drawableId: Int) {
        findViewById<ImageView>(R.id.imageView).setImageResource(drawableId)
        findViewById<ImageView>(R.id.imageView).visible()
    }

    fun hideImageIcon() {
        findViewById<ImageView>(R.id.imageView).gone()
    }

    fun setButtonStyle(style: ButtonStyle) {
        findViewById<HBButton>(R.id.buttonAction).setButtonStyle(style)
    }

    fun setButtonText(buttonText: String) {
        findViewById<HBButton>(R.id.buttonAction).setButtonText(buttonText)
    }

    /**
     * Does not update hasButton, so a button shown this way stays hidden by hideLoader after a
     * showLoader call.
     */
    fun showButton() {
        findViewById<HBButton>(R.id.buttonAction).visibility = View.VISIBLE
    }

    fun hideButton() {
        findViewById<HBButton>(R.id.buttonAction).visibility = View.GONE
    }

    fun setButton2Style(style: ButtonStyle) {
        findViewById<HBButton>(R.id.buttonAction2).setButtonStyle(style)
    }

    fun setButton2Text(buttonText: String) {
        findViewById<HBButton>(R.id.buttonAction2).setButtonText(buttonText)
    }

    fun showButton2() {
        findViewById<HBButton>(R.id.buttonAction2).visibility = View.VISIBLE
    }

    fun hideButton2() {
        findViewById<HBButton>(R.id.buttonAction2).visibility = View.GONE
    }

    /**
     * The button is enabled before the listener is attached, so setting a listener also makes a
     * disabled button clickable.
     */
    fun setButtonClickListener(listener: View.OnClickListener) {
        findViewById<HBButton>(R.id.buttonAction).enableButton()
        findViewById<HBButton>(R.id.buttonAction).setClickListener(listener)
    }

    fun setButton2ClickListener(listener: View.OnClickListener) {
        findViewById<HBButton>(R.id.buttonAction2).enableButton()
        findViewById<HBButton>(R.id.buttonAction2).setClickListener(listener)
    }

    fun setPrimaryText(primaryText: String) {
        findViewById<TextView>(R.id.textViewEmptyStatePrimary).text = primaryText
    }

    /**
     * An empty string collapses the view but leaves the old text in place, so getSecondaryText
     * still returns the previous value.
     */
    fun setSecondaryText(secondaryText: String) {
        if (secondaryText.isEmpty()) {
            findViewById<TextView>(R.id.textViewEmptyStateSecondary).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.textViewEmptyStateSecondary).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewEmptyStateSecondary).text = secondaryText
        }
    }

    /**
     * Returns the text even when the view is collapsed.
     */
    fun getPrimaryText(): String {
        return findViewById<TextView>(R.id.textViewEmptyStatePrimary).text.toString()
    }

    fun getSecondaryText(): String {
        return findViewById<TextView>(R.id.textViewEmptyStateSecondary).text.toString()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A disposed CompositeDisposable can't be reused, so a view that is detached and attached
        // again needs a new instance.
        compositeDisposable = CompositeDisposable()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        compositeDisposable.dispose()
    }
}
