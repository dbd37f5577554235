/*
 * Builds a horizontal info row with an icon, a primary text, an optional description, top and
 * bottom dividers and a progress bar. It is configured from XML attributes and then through show,
 * hide and setter methods. The constructor inflates and attaches the layout, then applies
 * attributes in init when present. startLoading and stopLoading swap the icon and description for
 * the spinning progress bar and back through a ConstraintAnimationUtil chain on constraintParent.
 * A CompositeDisposable is created on each attach and disposed on detach.
 */
package ai.homebase.common.cv

import ai.homebase.common.R
import ai.homebase.common.Util.ConstraintAnimationUtil

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import io.reactivex.disposables.CompositeDisposable

/**
 * Implementation of single horizontal line item with image and text
 * - Optional top divider
 * - Optional description text
 * - Optional bottom divider
 */
class HBInfoLineH @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Replaced with a fresh instance on every attach because a disposed CompositeDisposable
     * disposes anything added to it later; the initial instance makes it exist before the first
     * attach.
     */
    private var compositeDisposable = CompositeDisposable()

    init {
        // The layout is inflated without attaching and then added explicitly, so findViewById
        // calls search its subtree.
        LayoutInflater.from(context).inflate(R.layout.cv_hb_info_line_horizontal, this, false).also {
            addView(it)
        }
        attrs?.let {
            init(it)
        }
    }

    /**
     * Initialize the custom view from its attributes
     * - Set initial icon
     * - Set initial text
     */
    fun init(attrs: AttributeSet) {
        val att = context.obtainStyledAttributes(attrs, R.styleable.HBInfoLineH)

        // Without hbDrawableIcon the icon falls back to the right chevron drawable, so it shows an
        // image unless it is hidden.
        findViewById<ImageView>(R.id.imageViewIcon).setImageResource(att.getResourceId(R.styleable.HBInfoLineH_hbDrawableIcon, R.drawable.ic_chevron_right_black))

        // Primary text is overwritten only when the attribute exists; otherwise the layout's own
        // text stays.
        if (att.hasValue(R.styleable.HBInfoLineH_hbPrimaryText)) {
            findViewById<TextView>(R.id.textViewLinePrimary).text = att.getText(R.styleable.HBInfoLineH_hbPrimaryText)
        }
        // The description is hidden when the attribute is absent; setDescriptionText or
        // showDescription can reveal it later.
        if (att.hasValue(R.styleable.HBInfoLineH_hbDescriptionText)) {
            findViewById<TextView>(R.id.textViewDescription).text = att.getText(R.styleable.HBInfoLineH_hbDescriptionText)
        } else {
            findViewById<TextView>(R.id.textViewDescription).visibility = View.GONE
        }
        // Dividers and icon are hidden only on a true flag; otherwise they keep the visibility set
        // in the layout.
        if (att.getBoolean(R.styleable.HBInfoLineH_hbHideBottomDivider, false)) {
            findViewById<View>(R.id.separatorBottom).visibility = View.GONE
        }
        if (att.getBoolean(R.styleable.HBInfoLineH_hbHideTopDivider, false)) {
            findViewById<View>(R.id.separatorTop).visibility = View.GONE
        }
        if (att.getBoolean(R.styleable.HBInfoLineH_hbHideIcon, false)) {
            findViewById<ImageView>(R.id.imageViewIcon).visibility = View.GONE
        }

        // getDimension returns pixels already scaled, so the size is applied as COMPLEX_UNIT_PX;
        // for example, 16sp at a scaled density of 2 becomes 32 px, and passing that number as sp
        // would give 64 px.
        val primaryTextSize = att.getDimension(R.styleable.HBInfoLineH_hbPrimaryTextSize, resources.getDimension(R.dimen.text_size_16sp))
        val primaryTextColor = att.getColor(R.styleable.HBInfoLineH_hbPrimaryTextColor, resources.getColor(R.color.homebase_black))
        findViewById<TextView>(R.id.textViewLinePrimary).setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryTextSize)
        findViewById<TextView>(R.id.textViewLinePrimary).setTextColor(primaryTextColor)

        findViewById<TextView>(R.id.textViewLinePrimary)
            .typeface = when (att.getInt(R.styleable.HBInfoLineH_hbTextStyle, -1)) {
            0 -> ResourcesCompat.getFont(context, R.font.nunito_regular)
            1 -> ResourcesCompat.getFont(context, R.font.nunito_semi_bold)
            3 -> ResourcesCompat.getFont(context, R.font.nunito_bold)
            else -> findViewById<TextView>(R.id.textViewLinePrimary).typeface
        }

        // The description defaults to the same 16sp size as the primary text, but to a different
        // color resource.
        val descriptionTextSize = att.getDimension(R.styleable.HBInfoLineH_hbDescriptionTextSize, resources.getDimension(R.dimen.text_size_16sp))
        val descriptionTextColor = att.getColor(R.styleable.HBInfoLineH_hbDescriptionTextColor, resources.getColor(R.color.homebase_text_black))
        findViewById<TextView>(R.id.textViewDescription).setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextSize)
        findViewById<TextView>(R.id.textViewDescription).setTextColor(descriptionTextColor)

        att.recycle()
    }

    /**
     * Setting text also makes the description visible, undoing a hide from init or
     * hideDescription.
     */
    fun setDescriptionText(text: String) {
        findViewById<TextView>(R.id.textViewDescription).text = text
        showDescription()
    }

    fun hideDescription() {
        findViewById<TextView>(R.id.textViewDescription).visibility = View.GONE
    }

    fun showDescription() {
        findViewById<TextView>(R.id.textViewDescription).visibility = View.VISIBLE
    }

    fun hideIcon() {
        findViewById<ImageView>(R.id.imageViewIcon).visibility = View.GONE
    }

    fun showIcon() {
        findViewById<ImageView>(R.id.imageViewIcon).visibility = View.VISIBLE
    }

    fun setImageIcon(drawableId: Int) {
        findViewById<ImageView>(R.id.imageViewIcon).setImageResource(drawableId)
    }

    fun setPrimaryText(text: String) {
        findViewById<TextView>(R.id.textViewLinePrimary).text = text
    }

    /**
     * Returns the displayed text as a plain String, dropping any span styling.
     */
    fun getPrimaryText(): String {
        return findViewById<TextView>(R.id.textViewLinePrimary).text.toString()
    }

    fun getDescriptionText(): String {
        return findViewById<TextView>(R.id.textViewDescription).text.toString()
    }

    /**
     * Takes a color resource id and resolves it, not a color value.
     */
    fun setPrimaryTextColor(colorId: Int) {
        findViewById<TextView>(R.id.textViewLinePrimary).setTextColor(resources.getColor(colorId))
    }

    fun showTopDivider() {
        findViewById<View>(R.id.separatorTop).visibility = View.VISIBLE
    }

    fun hideTopDivider() {
        findViewById<View>(R.id.separatorTop).visibility = View.GONE
    }

    fun showBottomDivider() {
        findViewById<View>(R.id.separatorBottom).visibility = View.VISIBLE
    }

    fun hideBottomDivider() {
        findViewById<View>(R.id.separatorBottom).visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        compositeDisposable = CompositeDisposable()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        compositeDisposable.dispose()
    }

    /**
     * Shows the progress bar while hiding the description and icon; the visibility changes are
     * handed to the util and finished by apply() at the end of the chain, while the spin starts as
     * soon as also runs.
     */
    fun startLoading() {
        ConstraintAnimationUtil(findViewById(R.id.constraintParent))
            .setVisibility(findViewById<HBProgressBar>(R.id.progressBar).id, View.VISIBLE)
            .also { findViewById<HBProgressBar>(R.id.progressBar).startSpin() }
            .setVisibility(findViewById<TextView>(R.id.textViewDescription).id, View.GONE)
            .setVisibility(findViewById<ImageView>(R.id.imageViewIcon).id, View.GONE)
            .apply()
    }

    /**
     * Reverses startLoading but sets the description and icon to VISIBLE unconditionally, so a
     * description or icon hidden before loading is shown afterward.
     */
    fun stopLoading() {
        ConstraintAnimationUtil(findViewById(R.id.constraintParent))
            .setVisibility(findViewById<HBProgressBar>(R.id.progressBar).id, View.GONE)
            .also { findViewById<HBProgressBar>(R.id.progressBar).stopSpin() }
            .setVisibility(findViewById<TextView>(R.id.textViewDescription).id, View.VISIBLE)
            .setVisibility(findViewById<ImageView>(R.id.imageViewIcon).id, View.VISIBLE)
            .apply()
    }
}
