/*
 * Shows an image with a text label and an optional sub text, set up from XML attributes at
 * construction. The init block reads the image, the label text and the text size once. After that,
 * only the sub text can change, through setSubText and hideSubText.
 */
package ai.homebase.common.cv

import ai.homebase.common.R
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

class HBImageLabel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.cv_hb_image_label, this, false)
        addView(view)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HBImageLabel)
        // If no image is given, ic_error is shown.
        val imageId = typedArray.getResourceId(
            R.styleable.HBImageLabel_hbImageSrc,
            R.drawable.ic_error
        )
        // getText returns null when hbText is absent, which leaves the label empty.
        val text = typedArray.getText(R.styleable.HBImageLabel_hbText)
        // getDimension returns pixels, so setTextSize below uses COMPLEX_UNIT_PX to avoid scaling
        // twice. For example, 14sp at a scale of 2 is 28 px, which would become 56 px if it were
        // passed as sp.
        val textSize = typedArray.getDimension(
            R.styleable.HBImageLabel_hbTextSize,
            this.resources.getDimension(R.dimen.text_size_14sp)
        )
        findViewById<ImageView>(R.id.image).setImageResource(imageId)
        findViewById<TextView>(R.id.label).text = text
        findViewById<TextView>(R.id.label).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        typedArray.recycle()
    }

    /**
     * Each call makes the sub text visible again after hideSubText.
     */
    fun setSubText(text: String) {
        findViewById<TextView>(R.id.subText).visible()
        findViewById<TextView>(R.id.subText).text = text
    }

    fun hideSubText() {
        findViewById<TextView>(R.id.subText).gone()
    }


}
