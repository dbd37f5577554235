/*
 * Shows the units a device can belong to so the installer can switch its membership in each one,
 * and passes those changes to view models that belong to other fragments. The arguments written by
 * newInstance are read lazily into the device, the unit being edited, the selected units and the
 * full unit list. onStart hands all four to a UnitAccessAdapter. Add or remove events reach the
 * unit view model only for the unit being edited, while device updates go to both view models when
 * their fragments are found.
 */
package ai.homebase.installer.ui.device.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.extensions.android.getFragment
import ai.homebase.common.model.Device
import ai.homebase.common.model.interface_.ISpace
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.installer.R
import ai.homebase.installer.ui.device.UnitAccessAdapter
import ai.homebase.installer.ui.device.vm.DeviceInfoVM
import ai.homebase.installer.ui.device.vm.DeviceInfoVMFactory
import ai.homebase.installer.ui.unit.fragment.UnitInfoFragment
import ai.homebase.installer.ui.unit.vm.UnitVM

import android.app.Application
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_device_access.view.*

class DeviceAccessFragment : BackPressFragment() {
    companion object {
        val TAG = DeviceAccessFragment::class.java.simpleName
        private val DEVICE_KEY = "$TAG:DEVICE"
        private val UNIT_KEY = "$TAG:UNIT"
        private val SELECTED_UNIT_KEY = "$TAG:UNIT_SELECTED"
        private val UNIT_LIST_KEY = "$TAG:UNIT_LIST"

        fun newInstance(
            device: Device, currentUnit: ISpace?, selected: List<ISpace>,
            unitList: List<ISpace>
        ) =
            DeviceAccessFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(DEVICE_KEY, device)
                    // The safe cast stores null when currentUnit is null or is not Parcelable, so
                    // currentSpace reads back null and no add or remove event reaches unitVM.
                    putParcelable(UNIT_KEY, currentUnit as? Parcelable)
                    putParcelableArrayList(SELECTED_UNIT_KEY, ArrayList(selected))
                    putParcelableArrayList(UNIT_LIST_KEY, ArrayList(unitList))
                }
            }
    }

    private val device: Device by lazy {
        // Each lazy read expects arguments set by newInstance, since the !! throws when arguments
        // is null.
        arguments!!.get(DEVICE_KEY) as Device
    }

    private val currentSpace: ISpace? by lazy {
        arguments!!.get(UNIT_KEY) as? ISpace
    }

    private val unitList: ArrayList<ISpace> by lazy {
        arguments!!.getParcelableArrayList<ISpace>(UNIT_LIST_KEY) as ArrayList<ISpace>
    }

    private val selectedUnits: ArrayList<ISpace> by lazy {
        arguments!!.getParcelableArrayList<ISpace>(SELECTED_UNIT_KEY) as ArrayList<ISpace>
    }

    // Uses the view model scoped to the fragment found under DeviceInfoFragment.TAG, so that
    // screen sees changes made here. This is null when no such fragment is present, and its calls
    // are then skipped.
    private val deviceInfoVM: DeviceInfoVM? by lazy {
        getFragment(DeviceInfoFragment.TAG)?.let {
            ViewModelProviders.of(it, DeviceInfoVMFactory(ApplicationProxy.application as Application))
                .get(DeviceInfoVM::class.java)
        }
    }

    private val unitVM: UnitVM? by lazy {
        getFragment(UnitInfoFragment.TAG)?.let {
            ViewModelProviders.of(it).get(UnitVM::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device_access, null).apply {
            // self is used by onStart, so the view must be inflated here before onStart runs.
            self = this
        }
    }

    override fun onStart() {
        super.onStart()
        self.rvUnits.layoutManager = LinearLayoutManager(context)
        // A new adapter is set each time the fragment starts, built from the same lazily read list
        // instances.
        self.rvUnits.adapter = UnitAccessAdapter(device, unitList, selectedUnits, { space: ISpace, addToUnit: Boolean ->
            // Only the unit currently being edited tracks the device change
            if (currentSpace?.spaceId == space.spaceId) when {
                // For example, while the unit with spaceId 5 is being edited, switching unit 5 on
                // calls addDevice, and switching unit 7 does nothing here.
                addToUnit -> unitVM?.addDevice(device)
                else -> unitVM?.removeDevice(device)
            }
        }) { device ->
            deviceInfoVM?.updateDevice(device)
            // Device updates go to both view models, so the device and unit screens both receive
            // the same change.
            unitVM?.updateDevice(device)
        }
    }

    override fun updateParentSettings() {
        super.updateParentSettings()
        (activity as? ToolbarMap)?.setViewTitle(getString(R.string.device_access))
    }
}
