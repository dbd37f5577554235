/*
 * Shows one device's details for an installer and lets them rename it, open its access and log
 * screens, assign or unassign it to the current space's hub, and test it. newInstance packs the
 * device, current space, space list and existing-device flag into the arguments bundle, and lazy
 * properties read them back on first use. onStart and onPopRefresh draw the view from the current
 * device, attach listeners, and then ask DeviceInfoVM for a fresh copy, redrawing when that
 * request succeeds. Changes are passed to the UnitVM of an enclosing UnitInfoFragment when one is
 * found by tag.
 */
package ai.homebase.installer.ui.device.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Util.DateFormatUtil
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.cv.HBInfoLineH
import ai.homebase.common.cv.HBInputLine
import ai.homebase.common.cv.HBProgressBar
import ai.homebase.common.enums.DeviceType
import ai.homebase.common.enums.ServiceProvider
import ai.homebase.common.extensions.android.getFragment
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.model.Admin
import ai.homebase.common.model.Device
import ai.homebase.common.model.interface_.ISpace
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.iot.DeviceLogFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.installer.R
import ai.homebase.installer.ui.device.vm.DeviceInfoVM
import ai.homebase.installer.ui.device.vm.DeviceInfoVMFactory
import ai.homebase.installer.ui.unit.fragment.UnitInfoFragment
import ai.homebase.installer.ui.unit.vm.UnitVM
import ai.homebase.installer.usecase.UCTestDevice
import ai.homebase.installer.usecase.UCToggleDeviceAccess

import android.app.AlertDialog
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

/**
 * A screen for a single device, opened from a unit screen and able to push the access and log
 * screens on top of itself.
 */
class DeviceInfoFragment : BackPressFragment() {

    companion object {
        val TAG: String = DeviceInfoFragment::class.java.simpleName
        /**
         * Bundle keys are built from fragment tags, and newInstance and the lazy readers use the
         * same constants, so writes and reads always match.
         */
        private val DEVICE_KEY = TAG + ":DEVICE"
        private val UNIT_KEY = TAG + ":UNIT"
        private val UNIT_LIST_KEY = UnitInfoFragment.TAG + ":UNIT_LIST"
        private val EXISTING_DEVICE_VIEW = UnitInfoFragment.TAG + ":EXISTING_DEVICE_KEY"

        /**
         * isExistingDevice defaults to false; passing true hides the test button in onStart.
         */
        fun newInstance(
            device: Device,
            currentSpace: ISpace,
            unitList: ArrayList<ISpace>,
            isExistingDevice: Boolean = false
        ): DeviceInfoFragment {
            // The screen must be created here, because every lazy argument property below reads
            // these keys with arguments!! and a hard cast.
            return DeviceInfoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(DEVICE_KEY, device)
                    putParcelable(UNIT_KEY, currentSpace)
                    putParcelableArrayList(UNIT_LIST_KEY, unitList)
                    putBoolean(EXISTING_DEVICE_VIEW, isExistingDevice)
                }
            }
        }
    }

    /**
     * Lazy, so the bundle is read once on first access and the same object is returned from then
     * on.
     */
    private val initDevice by lazy { arguments!!.get(DEVICE_KEY) as Device }
    internal val currentSpace by lazy { arguments!!.get(UNIT_KEY) as ISpace }
    private val spaceList by lazy { arguments!!.getParcelableArrayList<ISpace>(UNIT_LIST_KEY) as ArrayList<ISpace> }
    /**
     * The cast works only because newInstance always stores this key with putBoolean.
     */
    private val isExistingDevice by lazy { arguments!!.get(EXISTING_DEVICE_VIEW) as Boolean }
    /**
     * Scoped to this fragment, so it lasts across view recreation but not past the fragment; its
     * factory is given the application from ApplicationProxy.
     */
    internal val deviceInfoVM by lazy {
        ViewModelProviders.of(
            this,
            DeviceInfoVMFactory(ApplicationProxy.application as Application)
        ).get(DeviceInfoVM::class.java)
    }

    /**
     * Shares the UnitVM of the UnitInfoFragment found by tag, so device changes made here reach
     * that screen. It is null when no such fragment exists, which is why callers use ?., and the
     * first lookup's result is kept.
     */
    internal val unitVM by lazy {
        val parentFrag = getFragment(UnitInfoFragment.TAG)
        if (parentFrag != null) ViewModelProviders.of(parentFrag).get(UnitVM::class.java) else null
    }

    // Latest device from the view model, falling back to the one passed in the arguments
    internal val device: Device
        get() = deviceInfoVM.device ?: initDevice

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is stored in self, which every findViewById call below uses, so the other
        // methods need this to have run first.
        self = inflater.inflate(R.layout.fragment_device, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        // The view is drawn and wired from the device already held before the network refresh. The
        // refresh callback only redraws; listeners read the device getter at click time and so
        // pick up the refreshed copy without being attached again.
        setupView()
        setupListeners()
        // The refresh is skipped when no user is signed in, leaving the argument device on screen.
        ApplicationProxy.application.user?.let { user ->
            deviceInfoVM.getUpdatedDevice(device, user) {
                if (it is ApiResult.Success<*>) {
                    setupView()
                }
            }
        }

        // Picks the round icon by device type: Light and Switch share the light icon, and any
        // other type falls to the appliances icon.
        when (DeviceType.fromDeviceTypeId(device.deviceTypeId)) {
            DeviceType.Lock ->
                self.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_circle_lock)
            DeviceType.Light ->
                self.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_circle_light)
            DeviceType.Switch ->
                self.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_circle_light)
            DeviceType.Thermostat ->
                self.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_circle_climate)
            else ->
                self.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_circle_appliances)
        }

        // Existing devices get no test button.
        if (isExistingDevice) {
            self.findViewById<HBButton>(R.id.buttonTest).gone()
        }
    }

    /**
     * Runs the same draw, wire and refresh sequence as onStart, but leaves the icon and the test
     * button as they are.
     */
    override fun onPopRefresh() {
        super.onPopRefresh()
        setupView()
        setupListeners()
        ApplicationProxy.application.user?.let { user ->
            deviceInfoVM.getUpdatedDevice(device, user) {
                if (it is ApiResult.Success<*>) {
                    setupView()
                }
            }
        }
    }

    /**
     * Titles the toolbar with the device type name and a subtitle of the form "space name,
     * building name". The title is left unchanged when no user is signed in or no building in the
     * admin's list has the space's building id.
     */
    override fun updateParentSettings() {
        val deviceTypeName = DeviceType.fromDeviceTypeId(device.deviceTypeId).name

        ApplicationProxy.application.user?.let { user ->
            val admin = user.typedUser as Admin
            // Matches the building by id against currentSpace.spaceBuilding.
            val currentBuilding = admin.getBuildings().find { it.id == currentSpace.spaceBuilding }
            currentBuilding?.let {
                val unitBuildingText =
                    String.format(
                        getString(R.string.formatted_str_comma_str),
                        currentSpace.name,
                        it.buildingName
                    )
                (activity as? ToolbarMap)?.setViewTitle(deviceTypeName, unitBuildingText)
            }
        }
    }

    /**
     * Reads the device getter on every call, so running it again after a refresh shows the view
     * model's copy.
     */
    private fun setupView() {
        self.findViewById<TextView>(R.id.tvDescription).gone()
        self.findViewById<HBDeviceLine>(R.id.itemAccess)
            .setPrimaryText(deviceInfoVM.getAccessInfo(device, spaceList))
        self.findViewById<HBInfoLineH>(R.id.itemDeviceName).setDescriptionText(device.name)
        self.findViewById<HBInfoLineH>(R.id.itemDeviceId).setDescriptionText(device.id)
        self.findViewById<HBInfoLineH>(R.id.itemServiceProvider).setDescriptionText(
            ServiceProvider.fromId(
                device.deviceServiceProviderId
            ).name
        )
        // A missing serial number shows the unavailable string.
        self.findViewById<HBInfoLineH>(R.id.itemSerialNumber).setDescriptionText(
            device.serialNumber?.value ?: getString(R.string.unavailable)
        )
        // Installed-by always shows the unavailable string.
        self.findViewById<HBInfoLineH>(R.id.itemInstalledBy)
            .setDescriptionText(getString(R.string.unavailable))
        self.findViewById<HBInfoLineH>(R.id.itemInstallDate)
            .setDescriptionText(DateFormatUtil.getMonthDayYear(device.createdAt))
        self.findViewById<HBInfoLineH>(R.id.itemLastUpdated)
            .setDescriptionText(DateFormatUtil.getMonthDayYear(device.updatedAt))
    }

    /**
     * Listeners are attached only while a user is signed in; with no user, the rows get no click
     * handlers and the remove row's visibility is left as the layout sets it.
     */
    private fun setupListeners() {
        ApplicationProxy.application.user?.let { user ->
            self.findViewById<HBInfoLineH>(R.id.itemRoomType).setOnClickListener {
            }

            // Opens a rename dialog filled with the current name.
            self.findViewById<HBInfoLineH>(R.id.itemDeviceName).setOnClickListener {
                val builder = AlertDialog.Builder(context)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(R.string.cancel, null)
                val view = LayoutInflater.from(context).inflate(R.layout.dialog_change_name, null)
                view.findViewById<HBInputLine>(R.id.ilEditName).setInputText(device.name)
                view.findViewById<HBInputLine>(R.id.ilEditName).requestFocus()
                builder.setView(view)
                val dialog = builder.show()
                // The OK listener is set after show() and replaces the builder's null one, so
                // tapping OK does not close the dialog by itself; the dialog stays open until the
                // update callback gets Success or Failure.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    // The user is passed as it is now, which may be null, not the user captured
                    // above.
                    deviceInfoVM.updateDeviceName(
                        device,
                        ApplicationProxy.application.user,
                        dialog.findViewById<HBInputLine>(R.id.ilEditName).getInputText()
                    ) {

                        // On failure a top banner is shown and the dialog closes; other results,
                        // such as InProgress, leave it open.
                        if (it is ApiResult.Failure) {
                            (activity as? SnackBarMap.topBanner)?.displayTopBanner(
                                getString(R.string.failed_to_update_device_name),
                                true
                            )
                            dialog.dismiss()
                        } else if (it is ApiResult.Success<*>) {
                            // On success the name row is updated from the dialog's input text
                            // rather than by redrawing from the device.
                            self.findViewById<HBInfoLineH>(R.id.itemDeviceName)
                                .setDescriptionText(dialog.findViewById<HBInputLine>(R.id.ilEditName).getInputText())
                            // Passes the device getter's value to the unit screen's view model, if
                            // that view model exists.
                            unitVM?.updateDevice(device)
                            dialog.dismiss()
                        }
                    }
                }
            }

            // Opens the access screen with the spaces the device is already linked to.
            self.findViewById<HBDeviceLine>(R.id.itemAccess).setOnClickListener {
                // Spaces whose hub is one of the device's hubs
                val chosenSpaceList =
                    spaceList.filter {
                        // A space is kept when it has a hub whose id matches one of the device's
                        // hubs. For example, device hubs A and B and spaces with hub A, hub C and
                        // no hub keep only the A space. When the device has no hubs, any yields
                        // null, the == true test fails, and the list is empty.
                        device.hubs?.any { hub -> it.spaceHub != null && hub.id == it.spaceHub!!.id } == true
                    }
                // The access screen gets both the chosen subset and the full space list.
                val fragment = DeviceAccessFragment
                    .newInstance(device, currentSpace, chosenSpaceList, spaceList)
                val tag = DeviceAccessFragment.TAG
                (activity as? FragmentNavMap)?.addFragment(fragment, this@DeviceInfoFragment, tag)
            }

            // Opens the shared device log screen for the current device.
            self.findViewById<HBDeviceLine>(R.id.itemDeviceLog).setOnClickListener {
                val fragment = DeviceLogFragment.newInstance(device)
                val tag = DeviceLogFragment.TAG
                (activity as? FragmentNavMap)?.addFragment(fragment, this@DeviceInfoFragment, tag)
            }

            // The remove row has three states: hidden when the space has no hub, "unassign" when
            // the device is on the space's hub, and a blue "assign" otherwise.
            if (currentSpace.spaceHub != null) {
                // Looks for the space's hub among the device's hubs by id.
                val spaceHub = device.hubs?.find { it.id == currentSpace.spaceHub!!.id }
                if (spaceHub != null) {
                    self.findViewById<HBDeviceLine>(R.id.itemRemove).setPrimaryText(
                        String.format(
                            getString(R.string.formatted_unassign_from_str),
                            currentSpace.name
                        )
                    )
                    self.findViewById<HBDeviceLine>(R.id.itemRemove).visible()
                    // After confirmation, turns access off between the device and the space's hub.
                    self.findViewById<HBDeviceLine>(R.id.itemRemove).setOnClickListener {
                        val builder = AlertDialog.Builder(this@DeviceInfoFragment.context)
                        builder.setMessage(
                            String.format(
                                getString(R.string.formatted_are_you_sure_you_want_to_remove_this_device_from_unit_str),
                                currentSpace.name
                            )
                        ).setPositiveButton(R.string.yes) { dialog, which ->
                            currentSpace.spaceHub?.let { spaceHub ->
                                UCToggleDeviceAccess.toggleDeviceAccess(
                                    device,
                                    spaceHub.id,
                                    false
                                ) {
                                    // InProgress shows the progress bar and Failure only hides it,
                                    // with no message. Success hides it, pops back to
                                    // UnitInfoFragment (false keeps that fragment on the stack)
                                    // and reloads its devices with the hub id and user id.
                                    if (it is ApiResult.InProgress) {
                                        self.findViewById<HBProgressBar>(R.id.progressbar).visible()
                                    } else if (it is ApiResult.Failure) {
                                        self.findViewById<HBProgressBar>(R.id.progressbar).gone()
                                    } else if (it is ApiResult.Success<*>) {
                                        self.findViewById<HBProgressBar>(R.id.progressbar).gone()
                                        (activity as? FragmentNavMap)?.popBackStack(
                                            UnitInfoFragment.TAG,
                                            false
                                        )
                                        unitVM?.getUnitDevices(currentSpace.spaceHub?.id, user.userId)
                                    }
                                }
                            }
                        }.setNegativeButton(R.string.cancel, null).show()
                    }
                } else {
                    // The device is not on this space's hub, so the row offers to assign it.
                    self.findViewById<HBDeviceLine>(R.id.itemRemove).visible()
                    self.findViewById<HBDeviceLine>(R.id.itemRemove).setPrimaryText(
                        String.format(
                            getString(R.string.formatted_assign_to_str),
                            currentSpace.name
                        )
                    )
                    self.findViewById<HBDeviceLine>(R.id.itemRemove)
                        .setPrimaryTextColor(R.color.homebase_blue)
                    // After confirmation, turns access on between the device and the space's hub.
                    self.findViewById<HBDeviceLine>(R.id.itemRemove).setOnClickListener {
                        val builder = AlertDialog.Builder(this@DeviceInfoFragment.context)
                        builder.setMessage(
                            String.format(
                                getString(R.string.formatted_are_you_sure_you_want_to_add_this_device_from_unit_str),
                                currentSpace.name
                            )
                        ).setPositiveButton(R.string.yes) { dialog, which ->
                            currentSpace.spaceHub?.let { spaceHub ->
                                UCToggleDeviceAccess.toggleDeviceAccess(
                                    device,
                                    spaceHub.id,
                                    true
                                ) {
                                    // Handles results the same way as the unassign branch:
                                    // progress bar for InProgress, silent hide on Failure, and on
                                    // Success a pop back to the unit screen with a device reload.
                                    if (it is ApiResult.InProgress) {
                                        self.findViewById<HBProgressBar>(R.id.progressbar).visible()
                                    } else if (it is ApiResult.Failure) {
                                        self.findViewById<HBProgressBar>(R.id.progressbar).gone()
                                    } else if (it is ApiResult.Success<*>) {
                                        self.findViewById<HBProgressBar>(R.id.progressbar).gone()
                                        (activity as? FragmentNavMap)?.popBackStack(
                                            UnitInfoFragment.TAG,
                                            false
                                        )
                                        unitVM?.getUnitDevices(currentSpace.spaceHub?.id, user.userId)
                                    }
                                }
                            } ?: (activity as? SnackBarMap.topBanner).let {
                                // Shows the unable-to-assign banner when the space's hub is null
                                // at confirm time.
                                it?.displayTopBanner(
                                    String.format(
                                        getString(R.string.formatted_unable_to_assign_device_to_unit_str),
                                        currentSpace.name
                                    ), true
                                )
                            }
                        }.setNegativeButton(R.string.cancel, null).show()
                    }
                }
            } else {
                // A space without a hub cannot hold devices here, so the row is hidden.
                self.findViewById<HBDeviceLine>(R.id.itemRemove).gone()
            }

            // Tests the device from the arguments (initDevice), not the view model's refreshed
            // copy.
            self.findViewById<HBButton>(R.id.buttonTest).setOnClickListener {
                UCTestDevice.testDevice(activity, initDevice) {
                }
            }
        }
    }
}
