/*
 * Shows a dialog wheel listing every ClimateFanSpeed constant by name, starts it on the current
 * speed and reports the chosen constant to a FanSpeedPickerListener on save. newInstance stores
 * the current speed in the arguments, onViewCreated reads it back and builds the wheel from the
 * enum names, and the save handler maps the wheel index back through the same names. If no
 * listener was added, save only closes the dialog. show records the manager that onPause later
 * pops.
 */
package ai.homebase.iot.climate.dialog

import ai.homebase.common.enums.ClimateFanSpeed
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

/**
 * Picker fragment class for climate fan speed selection.
 *
 */
class FanSpeedPicker: DialogFragment() {

    private var listener: FanSpeedPickerListener? = null
    private var manager: FragmentManager? = null
    /**
     * Holds the enum names in declaration order, so a wheel index is a position in this list and
     * maps to exactly one constant.
     */
    private var values: ArrayList<String> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no arguments no view is inflated, so onViewCreated is not called.
        if (arguments == null) {
            return null
        }
        return inflater.inflate(R.layout.fragment_dialog_temperature_picker, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dismisses and stops if the arguments are gone by this point.
        val bundle = arguments ?: run { dismiss(); return }

        val alreadySelected = bundle.getSerializable(CURRENT_KEY) as ClimateFanSpeed
        ClimateFanSpeed.values().forEach {
            values.add(it.name)
        }

        view.findViewById<TextView>(R.id.textViewTitle).text = getString(R.string.picker_fan_speed_title)
        view.findViewById<NumberPicker>(R.id.numberPicker).minValue = 0
        view.findViewById<NumberPicker>(R.id.numberPicker).maxValue = values.size - 1
        // Example: if the current speed is the third constant declared, indexOf returns 2 and the
        // wheel opens there.
        view.findViewById<NumberPicker>(R.id.numberPicker).value = values.indexOf(alreadySelected.name)
        view.findViewById<NumberPicker>(R.id.numberPicker).wrapSelectorWheel = false
        // The wheel shows these names in place of its numeric indices 0 to size - 1.
        view.findViewById<NumberPicker>(R.id.numberPicker).displayedValues = values.toTypedArray()

        setupListeners()
    }

    override fun onPause() {
        super.onPause()
        // Closing on pause pops the back stack of the manager saved by show; if show was never
        // called the manager is null and only dismiss runs.
        manager?.popBackStack()
        dismiss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Kept so that onPause can pop this manager's back stack.
        this.manager = manager
    }

    fun addPickerSelectListener(pickerSelectListener: FanSpeedPickerListener) {
        listener = pickerSelectListener
    }

    private fun setupListeners() {
        view?.findViewById<Button>(R.id.buttonSave)?.setOnClickListener {
            // Turns the wheel index back into a name, and valueOf turns that name back into the
            // constant, reversing how values was filled.
            val value = values[view!!.findViewById<NumberPicker>(R.id.numberPicker).value]
            listener?.onNewFanSpeedSelected(ClimateFanSpeed.valueOf(value))
            dismiss()
        }

        view?.findViewById<Button>(R.id.buttonCancel)?.setOnClickListener {
            dismiss()
        }
    }

    companion object {
        val TAG: String = FanSpeedPicker::class.java.simpleName
        /**
         * The class name is used as a prefix so the bundle key stays distinct from other keys.
         */
        private val CURRENT_KEY = "$TAG:CURRENT"

        /**
         * Creates a new instance of the picker fragment class with given mandatory
         * parameters
         * @param currentSpeed ClimateFanSpeed object that holds the current fan speed for which the picker was called
         */
        fun newInstance(currentSpeed: ClimateFanSpeed): FanSpeedPicker {
            val bundle = Bundle()
            bundle.putSerializable(CURRENT_KEY, currentSpeed)

            val picker = FanSpeedPicker()
            picker.arguments = bundle
            return picker
        }
    }
}
