/*
 * Builds one row of a modal list: a ConstraintLayout that inflates a row layout holding a text
 * view and a separator, then styles them from XML attributes. The constructor adds the inflated
 * row first and only then calls init, because init looks up the child views by id; without
 * attributes the layout's own defaults stay. The numeric ModalStyle chosen in XML picks a top,
 * middle or bottom background, and setText can replace the label afterwards.
 */
package ai.homebase.common.cv

import ai.homebase.common.R
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * This class refers to an individual modal item.
 */
class HBModalItem : ConstraintLayout {

    /**
     * The ModalStyle enum holds a list of 3 styles that can be applied to the HBModalItem.
     */
    enum class ModalStyle(val value: Int) {
        /**
         * Each value is the integer the hbModalStyle attribute carries, and setItemStyle compares
         * against it.
         */
        TOP(0),
        MIDDLE(1),
        BOTTOM(2)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addView(LayoutInflater.from(context).inflate(R.layout.cv_hb_modal_item, this, false))
        attrs?.let { init(it) }
    }


    /**
     * This function initializes the HBModalItem View from the passed in XML attributes.
     * If no XML attributes are passed in, we'll keep the individual properties to their defaults
     */
    fun init(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HBModalItem)
        findViewById<TextView>(R.id.tvItem).text = typedArray.getText(R.styleable.HBModalItem_hbText)

        val textSizeDimension =
            typedArray.getDimension(R.styleable.HBModalItem_hbTextSize, resources.getDimension(R.dimen.text_size_16sp))

        val textColorInt = typedArray.getColor(R.styleable.HBModalItem_hbTextColor, resources.getColor(R.color.homebase_text_black))
        // The size was read in pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling it a
        // second time.
        findViewById<TextView>(R.id.tvItem).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDimension)
        findViewById<TextView>(R.id.tvItem).setTextColor(textColorInt)

        // An absent attribute falls back to MIDDLE; for example hbModalStyle 0 gives TOP and the
        // cv_modal_top background.
        setItemStyle(typedArray.getInt(R.styleable.HBModalItem_hbModalStyle, ModalStyle.MIDDLE.value))

        val shouldSeparatorBeHidden =
            typedArray.getBoolean(R.styleable.HBModalItem_hbHideSeparator, false)

        if(shouldSeparatorBeHidden) {
            findViewById<View>(R.id.separator).gone()
        } else {
            findViewById<View>(R.id.separator).visible()
        }
        // Recycled only after every attribute above has been read.
        typedArray.recycle()
    }

    private fun setItemStyle(styleId: Int) {
        // An integer outside 0 to 2 matches no branch and leaves the background unchanged.
        when(styleId) {
            ModalStyle.TOP.value -> {
                setBackgroundResource(R.drawable.cv_modal_top)
            }
            ModalStyle.MIDDLE.value -> {
                setBackgroundResource(R.drawable.cv_modal_middle)
            }
            ModalStyle.BOTTOM.value -> {
                setBackgroundResource(R.drawable.cv_modal_bottom)
            }
        }
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.tvItem).text = text
    }
}
