/*
 * Shows a dialog wheel of whole temperatures from max down to min, and reports the chosen integer
 * to a PickerSelectListener on save. Each wheel label shows the value with its unit, and the
 * recommended value also gets a tag. newInstance packs the current value, range, optional
 * recommendation, unit flag and module name into the arguments. onViewCreated unpacks them, builds
 * the labels and positions the wheel. Wheel index i stands for temperature max - i, and the save
 * handler inverts that same mapping. show records the manager that onPause pops before dismissing.
 */
package ai.homebase.iot.climate.dialog

import ai.homebase.iot.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import java.util.Locale

/**
 * Generic picker fragment class for thermostat temperature selection.
 *
 */
class TemperaturePicker: DialogFragment() {

    private var listener: PickerSelectListener? = null
    private var manager: FragmentManager? = null
    /**
     * min and max are kept as fields so the save handler can turn a wheel index back into a
     * temperature.
     */
    private var min: Int = 0
    private var max: Int = 0
    /**
     * Starts empty and gets one label for each value from max down to min in onViewCreated.
     */
    private var values: Array<String> = Array(0) { "" }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments == null) {
            return null
        }
        return inflater.inflate(R.layout.fragment_dialog_temperature_picker, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = arguments ?: run { dismiss(); return }
        val alreadySelected = bundle.getInt(CURRENT_KEY)
        min = bundle.getInt(MIN_KEY)
        max = bundle.getInt(MAX_KEY)
        // REC_KEY is only present when newInstance got a non-null recommendation. Checking
        // containsKey keeps "no recommendation" apart from a recommendation of 0, because getInt
        // returns 0 when a key is missing.
        val recommended: Int? = if (bundle.containsKey(REC_KEY)) {
            bundle.getInt(REC_KEY)
        } else {
            null
        }
        val isFahrenheit = bundle.getBoolean(IS_FAHRENHEIT_KEY)
        val module = bundle.getString(TITLE_KEY)

        // The title is the module name followed by the temperature string, for example "<module>
        // <temperature>".
        view.findViewById<TextView>(R.id.textViewTitle).text = String.format(Locale.getDefault(),
                "%s %s",
                module,
                getString(R.string.temperature))

        val unit = if(isFahrenheit){
            getString(R.string.unit_fahrenheit)
        } else {
            getString(R.string.unit_celsius)
        }
        // Counting down puts the highest value at index 0. Example: max 30 and min 16 give 15
        // labels, where index 0 is 30 and index 14 is 16.
        for(value in max downTo min) {
            val recommendedText = if (recommended != null && value == recommended) {
                getString(R.string.recommended)
            } else {
                ""
            }
            // Each label is the number, the unit, a space and the recommended text. Without a
            // recommendation the text is empty, so the label ends in a trailing space.
            values += String.format(Locale.getDefault(),
                    "%d%s %s",
                    value,
                    unit,
                    recommendedText)
        }

        view.findViewById<NumberPicker>(R.id.numberPicker).minValue = 0
        // max - min is the label count minus one, so the wheel indices match the entries in
        // values.
        view.findViewById<NumberPicker>(R.id.numberPicker).maxValue = max - min
        // Example: with current 22 and max 30, the wheel opens at index 8, which is the label for
        // 22.
        view.findViewById<NumberPicker>(R.id.numberPicker).value = max - alreadySelected
        view.findViewById<NumberPicker>(R.id.numberPicker).wrapSelectorWheel = false
        view.findViewById<NumberPicker>(R.id.numberPicker).displayedValues = values

        setupListeners()
    }

    /**
     * Pops the back stack of the manager saved by show, if any, and then closes the dialog.
     */
    override fun onPause() {
        super.onPause()
        manager?.popBackStack()
        dismiss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        this.manager = manager
    }

    fun addPickerSelectListener(pickerSelectListener: PickerSelectListener) {
        listener = pickerSelectListener
    }

    private fun setupListeners() {
        view?.findViewById<Button>(R.id.buttonSave)?.setOnClickListener {
            // Reverses the index mapping: with max 30, index 8 gives 30 - 8 = 22.
            val temperature = max - view!!.findViewById<NumberPicker>(R.id.numberPicker).value
            listener?.onTemperatureSelected(temperature)
            dismiss()
        }

        view?.findViewById<Button>(R.id.buttonCancel)?.setOnClickListener {
            dismiss()
        }
    }

    companion object {
        val TAG: String = TemperaturePicker::class.java.simpleName
        private val CURRENT_KEY = "$TAG:CURRENT"
        private val MIN_KEY = "$TAG:MIN"
        private val MAX_KEY = "$TAG:MAX"
        private val IS_FAHRENHEIT_KEY = "$TAG:FAHRENHEIT"
        private val REC_KEY = "$TAG:RECOMMENDED"
        private val TITLE_KEY = "$TAG:MODULE"

        /**
         * Creates a new instance of the picker fragment class with given mandatory
         * parameters
         * @param current current temperature of the thermostat to be selected by default
         * @param min minimum accepted temperature
         * @param max maximum accepted temperature
         * @param recommended recommended temperature (can be null)
         * @param module name of the module for which the picker was called
         */
        fun newInstance(current: Int,
                        min: Int,
                        max: Int,
                        recommended: Int?,
                        isFahrenheit: Boolean,
                        module: String
        ): TemperaturePicker {
            val bundle = Bundle()
            bundle.putInt(CURRENT_KEY, current)
            bundle.putInt(MIN_KEY, min)
            bundle.putInt(MAX_KEY, max)

            // When there is no recommendation the key is left out, and onViewCreated reads that as
            // null.
            if (recommended != null) {
                bundle.putInt(REC_KEY, recommended)
            }
            // Used as the first word of the dialog title.
            bundle.putString(TITLE_KEY, module)
            bundle.putBoolean(IS_FAHRENHEIT_KEY, isFahrenheit)
            val picker = TemperaturePicker()
            picker.arguments = bundle
            return picker
        }
    }
}
