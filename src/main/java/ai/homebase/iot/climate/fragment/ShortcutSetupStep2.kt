/*
 * Lets the user pick a shortcut temperature from 55 to 85 on a NumberPicker and stores each choice
 * in the ClimateShortcutSetupVM owned by the ClimateShortcutFragment found by its tag. setupPicker
 * runs on every onStart, so returning to this step resets both the picker and the view model to
 * 72. After that, each wheel change sends 55 plus the picker index.
 */
package ai.homebase.iot.climate.fragment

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

class ShortcutSetupStep2: BackPressFragment() {

    companion object {
        val TAG: String = ShortcutSetupStep2::class.java.simpleName
        fun newInstance() = ShortcutSetupStep2()
    }

    /**
     * Resolved once, on first use. If no fragment has that tag, the lazy value stays null and
     * every setTemperature call below is skipped.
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
        self.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.select_temperature)
        // 31 labels, from index 0 = "55" to index 30 = "85", so index i stands for 55+i degrees.
        val data: Array<String> = (55..85).map { it.toString() }.toTypedArray()
        self.findViewById<NumberPicker>(R.id.dataPicker).apply {
            minValue = 0
            maxValue = data.size-1
            // index 17 is 72 degrees, the default temperature
            value = 17
            wrapSelectorWheel = false
            displayedValues = data
        }
        // Stores the shown default directly, because the listener below only reports later wheel
        // changes.
        shortcutVm?.setTemperature(72)

        // newVal is an index, not a temperature: for example, index 17 gives 55+17 = 72.
        self.findViewById<NumberPicker>(R.id.dataPicker).setOnValueChangedListener { picker, oldVal, newVal ->
            shortcutVm?.setTemperature(55+newVal)
        }
    }

}
