/*
 * Shows a dialog for renaming a device and shares a DeviceNameViewModel with the parent fragment.
 * newInstance stores the device in the arguments, and the view model is built from it lazily in
 * the parent's scope. Save closes the dialog on empty input or otherwise asks the view model to
 * rename the device. The dialog closes itself when the observed name changes.
 */
package ai.homebase.iot.light

import ai.homebase.common.model.Device
import ai.homebase.iot.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

class DeviceRenameDialogFragment : DialogFragment() {

    companion object {
        val TAG = DeviceRenameDialogFragment::class.java.simpleName
        val DEVICE_NAME = TAG + ":DEVICE"

        fun newInstance(device: Device): DialogFragment {
            val fragment = DeviceRenameDialogFragment()
            val bundle = Bundle().apply {
                putParcelable(DEVICE_NAME, device)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The view model lives in the parent fragment's store, so the factory runs only if the parent
     * has no instance yet. The value is null when there is no parent, and the !! throws if the
     * device argument is missing.
     */
    private val deviceNameViewModel: DeviceNameViewModel? by lazy {
        parentFragment?.let {
            ViewModelProviders.of(it, DeviceNameViewModelFactory(arguments?.getParcelable<Device>(DEVICE_NAME)!!)).get(
                DeviceNameViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_rename_device, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentFragment?.let { it ->
            // The first name shown is the current one; any later change means the rename succeeded
            var prevName : String? = null
            deviceNameViewModel?.name?.observe(viewLifecycleOwner, Observer {
                element -> element?.let {
                    // For a device named Lamp, the first emission stores Lamp and shows it as the
                    // hint; a later emission of Desk after a successful rename dismisses the
                    // dialog.
                    if (prevName != null ){
                        dismiss()
                    } else {
                        prevName = element
                        requireView().findViewById<EditText>(R.id.etNewDeviceName).hint = element
                    }
                }
            })
            requireView().findViewById<Button>(R.id.buttonSave).setOnClickListener {
                val newName = requireView().findViewById<EditText>(R.id.etNewDeviceName).text.toString()
                if (newName.isEmpty()) {
                    dismiss()
                } else {
                    // The dialog stays open here and closes only through the name observer.
                    deviceNameViewModel?.setName(newName)
                }
            }
            requireView().findViewById<Button>(R.id.buttonCancel).setOnClickListener {
                dismiss()
            }

        } ?:let {
            // Without a parent fragment there is no view model to use, so the dialog closes at
            // once.
            dismiss()
        }
    }




}
