/*
 * Shows the first setup step, a NumberPicker listing the ClimateMode names except UNKNOWN. Each
 * pick is written to the view model scoped to the ClimateShortcutFragment.TAG fragment, which
 * ClimateShortcutSetupFragment reads when Next is tapped on its first page. Each pick also
 * switches the setup fragment's Next label between save and next through setForwardNavigation.
 */
package ai.homebase.iot.climate.fragment

import ai.homebase.common.enums.ClimateMode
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

class ShortcutSetupStep1 : BackPressFragment() {
    companion object {
        val TAG: String = ShortcutSetupStep1::class.java.simpleName
        fun newInstance(): ShortcutSetupStep1 = ShortcutSetupStep1()
    }

    private val shortcutVm: ClimateShortcutSetupVM? by lazy {
        getFragment(ClimateShortcutFragment.TAG)?.let { shortcutFrag ->
            ViewModelProviders.of(shortcutFrag).get(ClimateShortcutSetupVM::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        self = inflater.inflate(R.layout.layout_picker, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        setupPicker()
    }

    private fun setupPicker() {
        // Display strings for the picker; picker values run from 0 to modes.size - 1 and index
        // this array.
        val modes = ClimateMode.values().filter { it != ClimateMode.UNKNOWN }.map { it.name }.toTypedArray()
        self.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.select_mode)
        self.findViewById<NumberPicker>(R.id.dataPicker).let { numPicker ->
            numPicker.minValue = 0
            numPicker.maxValue = modes.size - 1
            numPicker.value = 1
            // With wrapping off, the first and last entries are true ends, which the save-label
            // check below depends on.
            numPicker.wrapSelectorWheel = false
            numPicker.displayedValues = modes
        }

        // Null when no ClimateShortcutSetupFragment is found under its tag, and then the label
        // updates are skipped.
        val setupFragment = getFragment(ClimateShortcutSetupFragment.TAG) as? ClimateShortcutSetupFragment
        // Keep the view model in step with the picker's initial value
        shortcutVm?.setMode(ClimateMode.values()[1])
        self.findViewById<NumberPicker>(R.id.dataPicker).setOnValueChangedListener { _, _, newVal ->
            if (newVal == 0 || newVal == modes.size - 1) {
                setupFragment?.setForwardNavigation(getString(R.string.text_save))
            } else {
                setupFragment?.setForwardNavigation(getString(R.string.text_next))
            }
            // The picker value is used as an index into the full ClimateMode.values() array, not
            // into the filtered modes array.
            shortcutVm?.setMode(ClimateMode.values()[newVal])
        }
    }
}
