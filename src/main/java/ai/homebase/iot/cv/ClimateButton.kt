/*
 * Renders a climate tile that shows a title, a status line and plus/minus icons, swaps the text
 * for a spinning progress bar while loading, and opens a TemperaturePicker dialog on request.
 * setCurrentTemperature stores the current value, range, recommended value, unit flag and module
 * name, and showTemperaturePicker later passes that stored state to the picker. setClickListener
 * keeps the tap handler and the temperature callback separate: taps go to the
 * View.OnClickListener, and a value chosen in the picker goes to the TemperatureClickListener.
 * Call setCurrentTemperature before showing the picker.
 */
package ai.homebase.iot.cv

import ai.homebase.common.Util.ConstraintAnimationUtil
import ai.homebase.common.cv.HBProgressBar
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.services.HapticService
import ai.homebase.iot.R
import ai.homebase.iot.climate.dialog.PickerSelectListener
import ai.homebase.iot.climate.dialog.TemperaturePicker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

class ClimateButton : ConstraintLayout {

    interface TemperatureClickListener {
        fun onTemperatureUpdate(newTemp: Int)
    }

    /**
     * Read only when the picker reports a selection, so a listener set after the picker opened
     * still receives that selection; while null, selected temperatures are dropped.
     */
    private var clickListener: TemperatureClickListener? = null
    private var moduleName: String = ""
    private var hapticEnabled: Boolean = false
    private var isFahrenheit: Boolean = false
    private var mMin: Int = 0
    private var mMax: Int = 0
    private var mCurrent: Int = 0
    private var mRecommended: Int? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflated with attachToRoot false and then added, so the layout becomes a single child of
        // this view.
        addView(LayoutInflater.from(context).inflate(R.layout.cv_device_button_climate, this, false))

        // Views built in code pass no attributes, so init is skipped, the loading state is left as
        // the layout defines it and hapticEnabled stays false.
        attrs?.let {
            init(attrs)
        }
    }

    fun init(attrs: AttributeSet) {
        val viewAttrs = context.obtainStyledAttributes(
                attrs,
                R.styleable.ClimateButton)

        if (viewAttrs.hasValue(R.styleable.ClimateButton_iotButtonText)) {
            findViewById<TextView>(R.id.tvTitle)
                    .text = viewAttrs.getString(R.styleable.ClimateButton_iotButtonText)
        }

        if (viewAttrs.hasValue(R.styleable.ClimateButton_iotStatusText)) {
            findViewById<TextView>(R.id.tvStatus)
                    .text = viewAttrs.getString(R.styleable.ClimateButton_iotStatusText)
        }

        // Exactly one of the two runs, so the progress bar and text wrapper always start in a
        // consistent visible/gone pair.
        if (viewAttrs.getBoolean(R.styleable.ClimateButton_iotLoading, false)) {
            startLoading()
        } else {
            stopLoading()
        }

        hapticEnabled = viewAttrs.getBoolean(R.styleable.DeviceButton_iotHapticEnabled, false)
        viewAttrs.recycle()
    }

    /**
     * Only stores the values and does not touch any views; they are read when
     * showTemperaturePicker is called.
     */
    fun setCurrentTemperature(current: Int, min: Int, max: Int, recommended: Int?, isFahrenheit: Boolean, module: String) {
        this.mCurrent = current
        this.mMin = min
        this.mMax = max
        this.mRecommended = recommended
        this.isFahrenheit = isFahrenheit
        this.moduleName = module
    }

    fun setClickListener(listener: View.OnClickListener, temperatureClickListener: TemperatureClickListener) {
        this.clickListener = temperatureClickListener
        this.setOnClickListener {
            if (hapticEnabled) {
                HapticService.doSingleShortVibrate(context)
            }
            listener.onClick(it)
        }
    }

    fun showTemperaturePicker(childFragmentManager: FragmentManager) {
        showPicker(childFragmentManager)
    }

    private fun showPicker(childFragmentManager: FragmentManager) {
        // If setCurrentTemperature was never called, the picker gets current, min and max of 0, no
        // recommendation, the non-Fahrenheit flag and an empty module name.
        val picker = TemperaturePicker.newInstance(mCurrent, mMin, mMax, mRecommended, isFahrenheit, moduleName)
        picker.show(childFragmentManager, TemperaturePicker.TAG)
        // The listener is attached after show(), and the selection is forwarded to whatever
        // clickListener holds at that moment.
        picker.addPickerSelectListener(object : PickerSelectListener {
            override fun onTemperatureSelected(temperature: Int) {
                clickListener?.onTemperatureUpdate(temperature)
            }
        })
    }

    fun startLoading() {
        // The spinner starts before it is made visible, so it is already turning when it appears.
        findViewById<HBProgressBar>(R.id.progressbar)
                .startSpin()

        // Both visibility changes go through one ConstraintAnimationUtil on clParent and are
        // applied together by apply().
        ConstraintAnimationUtil(findViewById(R.id.clParent))
                .setVisibility(findViewById<HBProgressBar>(R.id.progressbar).id, View.VISIBLE)
                .setVisibility(findViewById<RelativeLayout>(R.id.textWrapper).id, View.GONE)
                .apply()


    }

    /**
     * Reverses startLoading in the opposite order: the visibility swap is applied first, and the
     * spin is stopped last.
     */
    fun stopLoading() {
        ConstraintAnimationUtil(findViewById(R.id.clParent))
                .setVisibility(findViewById<RelativeLayout>(R.id.textWrapper).id, View.VISIBLE)
                .setVisibility(findViewById<HBProgressBar>(R.id.progressbar).id, View.GONE)
                .apply()

        findViewById<HBProgressBar>(R.id.progressbar)
                .stopSpin()
    }

    fun setButtonText(str: String) {
        findViewById<TextView>(R.id.tvTitle).text = str
    }

    fun setButtonText(strId: Int) {
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(strId)
    }

    fun setStatus(str: String) {
        findViewById<TextView>(R.id.tvStatus).text = str
    }

    fun setStatus(strId: Int) {
        findViewById<TextView>(R.id.tvStatus).text = resources.getString(strId)
    }

    fun hideIcons() {
        findViewById<ImageView>(R.id.ivPlus).gone()
        findViewById<ImageView>(R.id.ivMinus).gone()
    }

    fun showIcons() {
        findViewById<ImageView>(R.id.ivPlus).visible()
        findViewById<ImageView>(R.id.ivMinus).visible()
    }

}
