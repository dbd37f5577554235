/*
 * Builds a list row from an inflated layout that holds an icon, a primary text, an optional
 * secondary text, a chevron and top and bottom dividers. It is set up first from XML attributes
 * and later through public setters. The constructor inflates and attaches the layout, then runs
 * init when attributes are given. Whenever the secondary text is shown or hidden, the icon's
 * vertical constraints are rewritten: centered when the secondary line is gone or hbCenterIcon is
 * set, pinned to the top otherwise. isIconCentered keeps the XML choice so that setTextSecondary
 * can apply it again later.
 */
package ai.homebase.common.cv

import ai.homebase.common.R
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.bumptech.glide.Glide

class HBImageTextLineItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read from hbCenterIcon in init and false unless set, so a visible secondary line pins the
     * icon to the top by default.
     */
    private var isIconCentered = false

    init {
        // The layout is inflated with attachToRoot false and then added explicitly, so its root
        // becomes a child of this ConstraintLayout and every findViewById below searches that
        // subtree.
        addView(LayoutInflater.from(context).inflate(R.layout.cv_hb_iv_tv_line_item, this, false))
        attrs?.let {
            init(it)
        }
    }

    fun init(attrs: AttributeSet) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.HBImageTextLineItem)

        val icon = attributes.getResourceId(R.styleable.HBImageTextLineItem_hbIconSrc, 0)
        // A missing hbIconSrc yields 0, which hides the icon instead of setting an empty resource.
        if (icon == 0) findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE
        else findViewById<ImageView>(R.id.ivIcon).setImageResource(icon)

        findViewById<TextView>(R.id.tvPrimary).text = attributes.getText(R.styleable.HBImageTextLineItem_hbText)

        // Must be read before the secondary-text branch below, because showSecondaryText receives
        // this field; setTextSecondary reuses the same stored value.
        isIconCentered = attributes.getBoolean(R.styleable.HBImageTextLineItem_hbCenterIcon, false)

        val secondaryText = attributes.getText(R.styleable.HBImageTextLineItem_hbTextSecondary)
        // Null or empty text hides the secondary line, which also recenters the icon.
        if (secondaryText.isNullOrEmpty()) hideSecondaryText()
        else {
            showSecondaryText(isIconCentered)
            findViewById<TextView>(R.id.tvSecondary).text = secondaryText
        }

        val hideChevron = attributes.getBoolean(R.styleable.HBImageTextLineItem_hbHideChevron, false)
        if (hideChevron) findViewById<ImageView>(R.id.ivChevron).gone() else findViewById<ImageView>(R.id.ivChevron).visible()

        val isTextSecondaryHidden = attributes.getBoolean(R.styleable.HBImageTextLineItem_hbHideTextSecondary, false)
        // When set, this check runs last and hides the secondary text, overriding the result of
        // the hbTextSecondary check above.
        if (isTextSecondaryHidden) hideSecondaryText()

        val showTopDivider = attributes.getBoolean(R.styleable.HBImageTextLineItem_hbShowTopDivider, false)
        if (showTopDivider) findViewById<View>(R.id.vTop).visible() else findViewById<View>(R.id.vTop).gone()

        val showBottomDivider = attributes.getBoolean(R.styleable.HBImageTextLineItem_hbShowBottomDivider, false)
        if (showBottomDivider) findViewById<View>(R.id.vBottom).visible() else findViewById<View>(R.id.vBottom).gone()

        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // afterward.
        attributes.recycle()
    }

    /**
     * Hiding always centers the icon, whatever hbCenterIcon says.
     */
    private fun hideSecondaryText() {
        findViewById<TextView>(R.id.tvSecondary).gone()
        setIconConstraintCentered()
    }

    private fun showSecondaryText(isIconCentered: Boolean) {
        findViewById<TextView>(R.id.tvSecondary).visible()
        if (isIconCentered) setIconConstraintCentered() else setIconConstraintTop()
    }

    /**
     * Pins the icon 10 dp below the top of clParent and clears its bottom constraint so it no
     * longer centers between top and bottom; cloning first keeps every other constraint in
     * clParent unchanged.
     */
    private fun setIconConstraintTop() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.clParent))
        constraintSet.connect(findViewById<ImageView>(R.id.ivIcon).id,
            ConstraintSet.TOP, findViewById<ConstraintLayout>(R.id.clParent).id, ConstraintSet.TOP, ScreenUtil.dpToPx(context, 10))
        constraintSet.clear(findViewById<ImageView>(R.id.ivIcon).id, ConstraintSet.BOTTOM)
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.clParent))
    }

    /**
     * Connecting both top and bottom to the parent with equal 10 dp margins centers the icon
     * vertically.
     */
    private fun setIconConstraintCentered() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.clParent))
        constraintSet.connect(findViewById<ImageView>(R.id.ivIcon).id,
            ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ScreenUtil.dpToPx(context, 10))
        constraintSet.connect(findViewById<ImageView>(R.id.ivIcon).id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ScreenUtil.dpToPx(context, 10))
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.clParent))
    }

    /**
     * Makes the icon visible again in case init or hideIcon hid it.
     */
    fun setIcon(iconDrawable: Int) {
        findViewById<ImageView>(R.id.ivIcon).visible()
        findViewById<ImageView>(R.id.ivIcon).setImageDrawable(resources.getDrawable(iconDrawable))
    }

    /**
     * Glide loads the image asynchronously, crops the bitmap to a circle and sets it when ready,
     * while the icon is made visible at once.
     */
    fun setIcon(url: String) {
        findViewById<ImageView>(R.id.ivIcon).visible()
        Glide.with(this).asBitmap().circleCrop().load(url).into(findViewById<ImageView>(R.id.ivIcon))
    }

    fun hideIcon() {
        findViewById<ImageView>(R.id.ivIcon).gone()
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.tvPrimary).text = text
    }

    /**
     * Shows the secondary line and reapplies the icon constraint chosen by hbCenterIcon before
     * setting the text.
     */
    fun setTextSecondary(text: String) {
        showSecondaryText(isIconCentered)
        findViewById<TextView>(R.id.tvSecondary).text = text
    }

    fun setChevronImage(iconDrawable: Int) {
        findViewById<ImageView>(R.id.ivChevron).setImageDrawable(context.getDrawable(iconDrawable))
    }
}
