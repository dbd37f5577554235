/*
 * Builds the app's pill button: a ConstraintLayout that inflates a layout with an inner container,
 * a text label and an arrow image, and styles them from XML attributes or setters. A PillStyle
 * sets the container background, text colour and arrow tint together, and the integer overload
 * maps XML values 1, 2 and 3 to Light, Dark and Error. Clicks are handled on the inner container,
 * which adds haptic feedback when enabled before forwarding to the caller's listener. The
 * constructor adds the inflated layout before styling, since every method finds its children by
 * id.
 */
package ai.homebase.common.cv

import ai.homebase.common.R
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

/**
 * Child of ConstraintLayout that provides a common style for the pill buttons used in the app.
 * There is text flanked by an arrow
 */
class HBPillButton : ConstraintLayout {

    /**
     * Read from hbHapticEnabled in init and checked at each click, not at the moment the listener
     * is set.
     */
    private var isHapticEnabled = true

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        addView(LayoutInflater.from(context).inflate(R.layout.cv_hb_pill, this, false))
        // Without attributes the button still gets the Dark style; with attributes, init's default
        // of 2 also gives Dark.
        if (attrs != null) {
            init(attrs)
        } else {
            setPillStyle(PillStyle.Dark)
        }
    }

    fun init(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HBPillButton)

        setPillStyle(typedArray.getInt(R.styleable.HBPillButton_hbPillStyle, 2))

        // Text is only replaced when the attribute is present, so otherwise the layout's own text
        // stays.
        if (typedArray.hasValue(R.styleable.HBPillButton_hbText)) {
            val str = typedArray.getString(R.styleable.HBPillButton_hbText)
            setText(str)
        }

        if (typedArray.getBoolean(R.styleable.HBPillButton_hbShowArrow, true)) {
            showArrow()
        } else {
            hideArrow()
        }

        isHapticEnabled = typedArray.getBoolean(R.styleable.HBPillButton_hbHapticEnabled, true)

        // getDimension returns pixels, hence COMPLEX_UNIT_PX when the size is applied.
        val textSizeDimension =
            typedArray.getDimension(R.styleable.HBPillButton_hbTextSize, resources.getDimension(R.dimen.text_size_14sp))
        findViewById<TextView>(R.id.tvText).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDimension)

        typedArray.recycle()
    }

    fun setText(text: String?) {
        // A null text clears the label rather than keeping the old value.
        findViewById<TextView>(R.id.tvText).text = text ?: ""
    }

    fun getText(): String {
        return findViewById<TextView>(R.id.tvText).text.toString()
    }

    fun showArrow() {
        findViewById<ImageView>(R.id.ivArrow).visible()
    }

    fun hideArrow() {
        findViewById<ImageView>(R.id.ivArrow).gone()
    }

    /**
     * Attaches to the inner container rather than to this view; each call replaces the previous
     * listener.
     */
    fun setClickListener(listener: OnClickListener) {
        findViewById<ConstraintLayout>(R.id.clParent).setOnClickListener {
            if (isHapticEnabled) {
                findViewById<ConstraintLayout>(R.id.clParent).performHapticFeedback(
                    HapticFeedbackConstants.VIRTUAL_KEY
                )
            }
            listener.onClick(it)
        }
    }

    fun setPillStyle(style: PillStyle) {
        when (style) {
            PillStyle.Dark -> {
                findViewById<ConstraintLayout>(R.id.clParent).background = context.getDrawable(R.drawable.button_pill_dark)
                findViewById<TextView>(R.id.tvText).setTextColor(context.resources.getColor(R.color.homebase_text_white))
                // SRC_IN tints the arrow's opaque pixels with the text colour so both match.
                findViewById<ImageView>(R.id.ivArrow).setColorFilter(
                    ContextCompat.getColor(context, R.color.homebase_text_white),
                    PorterDuff.Mode.SRC_IN
                )
            }
            PillStyle.Light -> {
                findViewById<ConstraintLayout>(R.id.clParent).background = context.getDrawable(R.drawable.button_pill_light)
                findViewById<TextView>(R.id.tvText).setTextColor(context.resources.getColor(R.color.homebase_dark_blue))
                findViewById<ImageView>(R.id.ivArrow).setColorFilter(
                    ContextCompat.getColor(context, R.color.homebase_dark_blue),
                    PorterDuff.Mode.SRC_IN
                )
            }
            PillStyle.Error -> {
                findViewById<ConstraintLayout>(R.id.clParent).background = context.getDrawable(R.drawable.button_pill_error)
                findViewById<TextView>(R.id.tvText).setTextColor(context.resources.getColor(R.color.homebase_text_white))
                findViewById<ImageView>(R.id.ivArrow).setColorFilter(
                    ContextCompat.getColor(context, R.color.homebase_text_white),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    fun setPillStyle(styleValue: Int) {
        // Values other than 1, 2 and 3 match no branch and leave the current style in place.
        when (styleValue) {
            1 -> {
                this.setPillStyle(PillStyle.Light)
            }
            2 -> {
                this.setPillStyle(PillStyle.Dark)
            }
            3 -> {
                this.setPillStyle(PillStyle.Error)
            }
        }
    }
}
