/*
 * Lets the user pick a shortcut fan speed from the ClimateFanSpeed constants, shown by name on a
 * NumberPicker, and stores the choice in the ClimateShortcutSetupVM owned by the
 * ClimateShortcutFragment found by tag. The labels come from values() in declaration order, so a
 * picker index equals the enum ordinal. Every onStart resets the selection and the view model to
 * the first constant.
 */
package ai.homebase.iot.climate.fragment

import ai.homebase.common.enums.ClimateFanSpeed
import ai.homebase.common.extensions.android.getFragment
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.iot.R
import ai.homebase.iot.climate.ClimateShortcutSetupVM
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders

class ShortcutSetupStep3: BackPressFragment() {

    companion object {
        val TAG: String = ShortcutSetupStep3::class.java.simpleName
        fun newInstance() = ShortcutSetupStep3()
    }

    /**
     * Cached after first access. It is null if the tag finds no fragment, and then the setFanSpeed
     * calls do nothing.
     */
    private val shortcutVm by lazy { getFragment(ClimateShortcutFragment.TAG)?.let {
        ViewModelProviders.of(it)[ClimateShortcutSetupVM::class.java]
    } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        self =  inflater.inflate(R.layout.layout_picker, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        setupPicker()
    }

    private fun setupPicker() {
        self.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.select_fan_speed)
        val data: Array<String> = ClimateFanSpeed.values().map { it.name }.toTypedArray()
        self.findViewById<NumberPicker>(R.id.dataPicker).apply {
            minValue = 0
            // One slot per constant: for example, three constants give the range 0..2.
            maxValue = data.size-1
            value = 0
            wrapSelectorWheel = false
            displayedValues = data
        }
        // Stores the shown default directly, because the listener only reports later wheel
        // changes.
        shortcutVm?.setFanSpeed(ClimateFanSpeed.values()[0])

        // newVal indexes values() directly: for example, index 2 selects the third declared
        // constant.
        self.findViewById<NumberPicker>(R.id.dataPicker).setOnValueChangedListener { picker, oldVal, newVal ->
            shortcutVm?.setFanSpeed(ClimateFanSpeed.values()[newVal])
        }
    }

}
