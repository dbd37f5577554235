// Stand-in for com.flask.colorpicker.ColorPickerView of QuadFlask's colorpicker library
// (com.github.QuadFlask:colorpicker), which no registry serves here. A small working replacement
// with only the members the app uses: setInitialColor, addOnColorSelectedListener, selectedColor.
package com.flask.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

/**
 * A hue/saturation wheel: the angle around the centre gives the hue, the distance from the centre
 * the saturation (white at the centre, full colour at the rim). The brightness (HSV value) of the
 * colour set by setInitialColor is kept for every pick. Touching or dragging moves the selection;
 * when the finger is lifted every listener is told the selected colour.
 */
open class ColorPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val listeners = ArrayList<OnColorSelectedListener>()

    // The selection as HSV; hsv[2] (value) only changes through setInitialColor.
    private val hsv = floatArrayOf(0f, 0f, 1f)
    private var colorAlpha = 0xFF

    private val huePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val saturationPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f * resources.displayMetrics.density
    }
    private val markerFillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** The colour now selected, as an ARGB int. */
    val selectedColor: Int
        get() = Color.HSVToColor(colorAlpha, hsv)

    /**
     * Shows [color] as the selection without telling the listeners. [updateText] is accepted for
     * the original's signature; this picker has no text field.
     */
    fun setInitialColor(color: Int, updateText: Boolean) {
        Color.colorToHSV(color, hsv)
        colorAlpha = Color.alpha(color)
        invalidate()
    }

    fun addOnColorSelectedListener(listener: OnColorSelectedListener) {
        listeners.add(listener)
    }

    private val centerX get() = width / 2f
    private val centerY get() = height / 2f
    private val radius get() = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f * 0.9f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (radius <= 0f) return
        val hues = IntArray(7) { Color.HSVToColor(floatArrayOf((360f - it * 60f) % 360f, 1f, 1f)) }
        huePaint.shader = SweepGradient(centerX, centerY, hues, null)
        saturationPaint.shader = RadialGradient(centerX, centerY, radius,
            Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = radius
        if (r <= 0f) return
        canvas.drawCircle(centerX, centerY, r, huePaint)
        canvas.drawCircle(centerX, centerY, r, saturationPaint)
        // Hue grows counter-clockwise from the right, as the sweep above is drawn.
        val angle = Math.toRadians(hsv[0].toDouble())
        val x = centerX + (cos(angle) * hsv[1] * r).toFloat()
        val y = centerY - (sin(angle) * hsv[1] * r).toFloat()
        val markerRadius = r * 0.08f
        markerFillPaint.color = Color.HSVToColor(floatArrayOf(hsv[0], hsv[1], 1f))
        canvas.drawCircle(x, y, markerRadius, markerFillPaint)
        markerPaint.color = if (hsv[2] > 0.5f) Color.DKGRAY else Color.WHITE
        canvas.drawCircle(x, y, markerRadius, markerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                select(event.x, event.y)
                return true
            }
            MotionEvent.ACTION_UP -> {
                select(event.x, event.y)
                val color = selectedColor
                listeners.toList().forEach { it.onColorSelected(color) }
                performClick()
                return true
            }
            MotionEvent.ACTION_CANCEL -> return true
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean = super.performClick()

    /** Moves the selection to the wheel point nearest to (x, y). */
    private fun select(x: Float, y: Float) {
        val r = radius
        if (r <= 0f) return
        val dx = x - centerX
        val dy = centerY - y
        var hue = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat()
        if (hue < 0f) hue += 360f
        hsv[0] = hue
        hsv[1] = (hypot(dx, dy) / r).coerceIn(0f, 1f)
        invalidate()
    }
}
