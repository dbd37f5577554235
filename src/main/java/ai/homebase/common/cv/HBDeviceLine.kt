/*
 * Builds a settings-style row from one inflated layout, with an icon, a primary line, an optional
 * secondary line, an optional description and top and bottom dividers. The constructor inflates
 * the layout and, when XML attributes are given, passes them to init, which sets the texts, sizes,
 * colors, font and initial visibilities. After that, the public show, hide and set methods change
 * single parts at runtime. A CompositeDisposable is replaced when the view is attached to a window
 * and disposed when it is detached.
 */
package ai.homebase.common.cv

import ai.homebase.common.R

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.cv_hb_device_line.view.*

/**
 *  Device line.
 *  View with a icon, primary text, secondary text and/or description.
 *
 *  Usage:
 *  <ai.homebase.common.cv.HBDeviceLine
 *      android:layout_width="match_parent"
 *      android:layout_height="wrap_content" />
 */
class HBDeviceLine @JvmOverloads constructor(context: Context, attrs: AttributeSet?  = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    // Reassigned in onAttachedToWindow because a disposed CompositeDisposable disposes anything
    // added to it later, so each attach needs a fresh one.
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        // The layout is inflated without attaching it and then added as this view's child, so the
        // synthetic view references below resolve inside this row.
        addView(LayoutInflater.from(context).inflate(R.layout.cv_hb_device_line, this, false))
        // attrs is null when the view is created in code, so init is skipped and the texts and
        // visibilities stay as the layout defines them.
        attrs?.let { init(it) }
    }

    /**
     * Gets initialized with DeviceLine's properties.
     * */
    fun init(attrs: AttributeSet) {
        // The typed array must be recycled, which happens as the last step of this method.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HBDeviceLine)

        // If no icon attribute is given, the icon falls back to the right chevron.
        imageViewIcon.setImageResource(typedArray.getResourceId(R.styleable.HBDeviceLine_hbDrawableIcon,
                R.drawable.ic_chevron_right_black))

        // The primary line is never hidden here; without the attribute it keeps the layout's text.
        if(typedArray.hasValue(R.styleable.HBDeviceLine_hbPrimaryText)) {
            textViewLinePrimary.text = typedArray.getText(R.styleable.HBDeviceLine_hbPrimaryText)
        }

        // A missing description becomes GONE so it takes no space; setDescriptionText makes it
        // visible again.
        if(typedArray.hasValue(R.styleable.HBDeviceLine_hbDescriptionText)) {
            textViewDescription.text = typedArray.getText(R.styleable.HBDeviceLine_hbDescriptionText)
        } else {
            textViewDescription.visibility = View.GONE
        }

        // A missing secondary text becomes GONE; setSecondaryText shows it again.
        if(typedArray.hasValue(R.styleable.HBDeviceLine_hbSecondaryText)) {
            textViewLineSecondary.text = typedArray.getText(R.styleable.HBDeviceLine_hbSecondaryText)
        } else {
            textViewLineSecondary.visibility = View.GONE
        }

        // Dividers stay visible unless their hide flag is true.
        if(typedArray.getBoolean(R.styleable.HBDeviceLine_hbHideBottomDivider, false)) {
            separatorBottom.visibility = View.GONE
        }

        if(typedArray.getBoolean(R.styleable.HBDeviceLine_hbHideTopDivider, false)) {
            separatorTop.visibility = View.GONE
        }

        if(typedArray.getBoolean(R.styleable.HBDeviceLine_hbHideIcon, false)) {
            imageViewIcon.visibility = View.GONE
        }

        // getDimension returns pixels, both for the attribute and for the fallback resource, which
        // is why the size is applied with COMPLEX_UNIT_PX below.
        val dimenPrimaryTextSize = typedArray.getDimension(R.styleable.HBDeviceLine_hbPrimaryTextSize,
                resources.getDimension(R.dimen.text_size_16sp))
        val colorPrimaryText = typedArray.getColor(R.styleable.HBDeviceLine_hbPrimaryTextColor,
                resources.getColor(R.color.homebase_black))

        textViewLinePrimary.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenPrimaryTextSize)
        textViewLinePrimary.setTextColor(colorPrimaryText)

        // The font loads asynchronously and only the primary line receives it; if loading fails,
        // the primary line keeps its current typeface.
        val handler = object : ResourcesCompat.FontCallback() {
            override fun onFontRetrieved(typeface: Typeface) {
                textViewLinePrimary.typeface = typeface
            }
            override fun onFontRetrievalFailed(reason: Int) { }
        }

        // Values 0, 1 and 2 select regular, semi-bold and bold; the default -1 or any other value
        // leaves the font unchanged. A null handler runs the callback on the main thread.
        when (typedArray.getInt(R.styleable.HBDeviceLine_hbTextStyle, -1)) {
            0 -> {
                ResourcesCompat.getFont(context, R.font.nunito_regular, handler, null)
            }
            1 -> {
                ResourcesCompat.getFont(context, R.font.nunito_semi_bold, handler, null)
            }
            2 -> {
                ResourcesCompat.getFont(context, R.font.nunito_bold, handler, null)
            }
        }

        // The secondary line defaults to 14sp and the description to 16sp.
        val dimenSecondaryTextSize = typedArray.getDimension(R.styleable.HBDeviceLine_hbSecondaryTextSize,
                resources.getDimension(R.dimen.text_size_14sp))
        val colorSecondaryText = typedArray.getColor(R.styleable.HBDeviceLine_hbSecondaryTextColor,
                resources.getColor(R.color.homebase_text_black))

        textViewLineSecondary.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenSecondaryTextSize)
        textViewLineSecondary.setTextColor(colorSecondaryText)

        val dimenDescriptionTextSize = typedArray.getDimension(R.styleable.HBDeviceLine_hbDescriptionTextSize,
                resources.getDimension(R.dimen.text_size_16sp))
        val colorDescriptionText = typedArray.getColor(R.styleable.HBDeviceLine_hbDescriptionTextColor,
                resources.getColor(R.color.homebase_text_black))

        textViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenDescriptionTextSize)
        textViewDescription.setTextColor(colorDescriptionText)

        typedArray.recycle()
    }

    /**
     * Sets text to description
     */
    fun setDescriptionText(text: String) {
        textViewDescription.text = text
        // The description is shown even if init or hideDescription hid it earlier.
        showDescription()
    }

    /**
     * Hides description
     */
    fun hideDescription() {
        textViewDescription.visibility = View.GONE
    }

    /**
     * Shows description
     */
    fun showDescription() {
        textViewDescription.visibility = View.VISIBLE
    }

    /**
     * Hides icon
     */
    fun hideIcon() {
        imageViewIcon.visibility = View.GONE
    }

    /**
     * Shows icon
     */
    fun showIcon() {
        imageViewIcon.visibility = View.VISIBLE
    }

    /**
     * Sets icon image with drawable resource file
     *
     * @param drawableId
     */
    fun setImageIcon(drawableId: Int) {
        imageViewIcon.setImageResource(drawableId)
    }

    /**
     * Sets primary text to the text in the parameter
     *
     * @param text
     */
    fun setPrimaryText(text: String) {
        textViewLinePrimary.text = text
    }

    /**
     * Sets primary text color to color id parameter
     *
     * @param colorId
     */
    fun setPrimaryTextColor(colorId: Int) {
        // Takes a color resource id and resolves it, unlike the hbPrimaryTextColor attribute,
        // which already holds a color value.
        textViewLinePrimary.setTextColor(resources.getColor(colorId))
    }

    /**
     * Sets secondary text to the text in the parameter and shows secondary text line
     *
     * @param text
     */
    fun setSecondaryText(text: String) {
        // Setting the text also makes a secondary line visible again after it was hidden.
        showSecondaryText()
        textViewLineSecondary.text = text
    }

    /**
     * Shows secondary text
     */
    fun showSecondaryText() {
        textViewLineSecondary.visibility = View.VISIBLE
    }

    /**
     * Hides secondary text
     */
    fun hideSecondaryText() {
        textViewLineSecondary.visibility = View.GONE
    }

    /**
     * Shows top divider
     */
    fun showTopDivider() {
        separatorTop.visibility = View.VISIBLE
    }

    /**
     * Hides top divider
     */
    fun hideTopDivider() {
        separatorTop.visibility = View.GONE
    }

    /**
     * Shows bottom divider
     */
    fun showBottomDivider() {
        separatorBottom.visibility = View.VISIBLE
    }

    /**
     * Hides bottom divider
     */
    fun hideBottomDivider() {
        separatorBottom.visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        compositeDisposable = CompositeDisposable()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        compositeDisposable.dispose()
    }
}
