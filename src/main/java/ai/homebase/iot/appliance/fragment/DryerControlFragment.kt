/*
 * Shows a dryer's status and controls, and sends user actions to a DryerControlPresenter that is
 * built with this fragment as its IDryerControl view. newInstance puts the Dryer in the arguments.
 * onViewCreated then gives it to the presenter, together with the DeviceService instance and the
 * current typed user. The IDryerControl methods here turn state into views: refreshViews handles
 * power, refreshViewState handles cycle state, and a set of private helpers styles the cycle
 * button. Navigation, toolbar and banner requests go to the host activity by casting it to the
 * matching interface, so the host must implement those interfaces.
 */
package ai.homebase.iot.appliance.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.HBAnalytics
import ai.homebase.common.Util.ConstraintAnimationUtil
import ai.homebase.common.extensions.android.subscribeToChannels
import ai.homebase.common.extensions.android.unsubscribeFromChannels
import ai.homebase.common.model.Device
import ai.homebase.common.model.Dryer
import ai.homebase.common.model.DryerProperties
import ai.homebase.common.ui.IDeviceUpdate
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.iot.R
import ai.homebase.iot.appliance.LGRemoteBottomFragment
import ai.homebase.iot.appliance.presenter.DryerControlPresenter
import ai.homebase.iot.cv.DeviceButton
import ai.homebase.iot.navigators.DeviceNav

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import java.util.Locale

@Suppress("UNUSED_PARAMETER")
class DryerControlFragment : BackPressFragment(), IDryerControl, IDeviceUpdate {
    companion object {
        val TAG: String = DryerControlFragment::class.java.simpleName
        /**
         * Resolves to "DryerControlFragment:DRYER"; onViewCreated reads the Dryer back under this
         * key.
         */
        private val DEVICE_KEY: String = "$TAG:DRYER"

        /**
         * Create the fragment through this method: onViewCreated asserts that the parcelable under
         * DEVICE_KEY is non-null, so a fragment built without it throws there.
         */
        fun newInstance(dryer: Dryer): Fragment {
            val fragment = DryerControlFragment()
            val bundle = Bundle()
            bundle.putParcelable(DEVICE_KEY, dryer)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The presenter is built with the fragment itself, so it holds this view from construction,
     * but it gets its device, service and user only later, in onViewCreated.
     */
    private val mPresenter: DryerControlPresenter = DryerControlPresenter(this)
    /**
     * Sends pushed device changes to the presenter unchanged.
     */
    override fun onDeviceUpdated(device: Device) = mPresenter.onDeviceUpdated(device)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        self = inflater.inflate(R.layout.fragment_dryer_control, null)
        // Logged each time the view is inflated, so a view recreated from the back stack counts as
        // another screen view.
        HBAnalytics.ScreenViewed.onDeviceScreen(HBAnalytics.DeviceScreen.Dryer)
        return self
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments the presenter is never initialised; with arguments but no Dryer, the
        // !! throws. The user is passed on as the nullable typedUser.
        arguments?.let {
            mPresenter.init(it.getParcelable(DEVICE_KEY)!!, DeviceService.instance, ApplicationProxy.application.user?.typedUser)
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with unsubscribeFromChannels in onPause, so the subscription lasts only while the
        // fragment is resumed.
        subscribeToChannels()
    }

    override fun onPause() {
        super.onPause()
        unsubscribeFromChannels()
    }

    /**
     * Does nothing when the fragment is detached or no app configuration is loaded. Otherwise it
     * opens the dryer FAQ URL, and a host that is not a DeviceNav throws on the cast.
     */
    override fun onDeviceHelpSelected() {
        val activity = activity ?: return
        val appConfiguration = ApplicationProxy.application.appConfiguration ?: return
        (activity as DeviceNav).onDeviceFAQSelected(appConfiguration.faqs.homebaseDryerFaqUrl)
    }

    override fun showActivityLog(device: Device) {
        val activity = activity ?: return
        (activity as DeviceNav).showActivityLog(device)
    }

    override fun showCreateMaintenance(device: Device) {
        val activity = activity ?: return
        (activity as DeviceNav).reportProblem()
    }

    /**
     * Binds each control to a presenter action. It must run after the view exists, because
     * requireView throws otherwise.
     */
    override fun setupListeners() {
        requireView().findViewById<ConstraintLayout>(R.id.constraintActivityLog).setOnClickListener {
            mPresenter.onActivityLogSelected()
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraintReportIssueWrapper).setOnClickListener {
            mPresenter.onReportAnIssue()
        }

        // When remote control is off, a tap opens the same bottom menu as
        // constraintHowToEnableRemote instead of sending a command. The as? cast turns this into a
        // no-op on hosts that are not a FragmentNavMap.
        self.findViewById<DeviceButton>(R.id.actionButton).setClickListener {
            if (!mPresenter.isRemoteEnabled) {
                (activity as? FragmentNavMap)?.startMenuFragment(LGRemoteBottomFragment.newInstance(), LGRemoteBottomFragment.TAG)
            } else {
                mPresenter.onStartStopButtonSelected()
            }
        }

        requireView().findViewById<Button>(R.id.buttonPowerOff).setOnClickListener {
            mPresenter.onPowerOffSelected()
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraintHowToEnableRemote).setOnClickListener {
            // Unlike the action button, this uses a hard cast, so the host must implement
            // FragmentNavMap.
            val activity = activity ?: return@setOnClickListener
            (activity as FragmentNavMap).startMenuFragment(LGRemoteBottomFragment.newInstance(), LGRemoteBottomFragment.TAG)
        }
    }

    /**
     * Handles an invalid user with a full application logout.
     */
    override fun onInvalidUser() {
        ApplicationProxy.application.logout()
    }

    override fun updateParentSettings() {
        // After the as cast, smart casting makes setViewTitle and setNavigationIcon ToolbarMap
        // calls. A host without ToolbarMap throws ClassCastException.
        activity?.let {
            (it as ToolbarMap).setOptionsMenu(R.menu.menu_device_help)
            it.setViewTitle(getString(R.string.appliance_dryer))
            it.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        }
    }

    /**
     * Handles power only. Off hides the time block, connection banner and power button, dims the
     * cycle button to 0.3 alpha and shows a power-off top banner. On shows the power button and
     * restores full alpha, and leaves cycle text and the time block to refreshViewState.
     */
    override fun refreshViews(dryer: DryerProperties) {
        // A null context means the fragment is detached and its views may be gone; the other view
        // methods here use the same guard.
        if (context == null) {
            return
        }

        if (!dryer.isOn) {
            ConstraintAnimationUtil(requireView().findViewById(R.id.constraintParent))
                .setVisibility(R.id.constraintDeviceTimeRemaining, View.GONE)
                .setVisibility(R.id.textViewConnectionBanner, View.GONE)
                .setVisibility(R.id.buttonPowerOff, View.GONE)
                .setAlpha(self.findViewById(R.id.actionButton), 0.3f)
                .apply()

            // Clears any loading or spin left over from a pending command or a running cycle,
            // since the off state shows no cycle progress.
            self.findViewById<DeviceButton>(R.id.actionButton).stopLoading()
            self.findViewById<DeviceButton>(R.id.actionButton).stopBackgroundSpin()
            // When detached, returns before the banner; the views above are already updated.
            val activity = activity ?: return
            (activity as SnackBarMap.topBanner).displayTopBanner(getString(R.string.appliance_power_off_state), false)
            return
        }

        ConstraintAnimationUtil(requireView().findViewById(R.id.constraintParent))
            .setVisibility(R.id.buttonPowerOff, View.VISIBLE)
            .setAlpha(self.findViewById(R.id.actionButton), 1f)
            .apply()
    }

    /**
     * Maps a state string to status text and cycle button look. A string outside these six cases
     * changes nothing, and endTime and timeRemaining are read only for IN_PROGRESS.
     */
    override fun refreshViewState(state: String, endTime:String?, timeRemaining:String?) {

        if (context == null) {
            return
        }

        when(state) {
            "IN_PROGRESS" -> {
                // Checked before styling the DeviceButton, in the same way as
                // setCycleButtonDefault.
                if (context?.theme == null) {
                    return
                }

                // The status joins four parts with single spaces: the in-progress text, a dot, the
                // end-time label and endTime.
                requireView().findViewById<TextView>(R.id.textViewDeviceStatus).text =
                    String.format(Locale.getDefault(), "%s %s %s %s", getString(R.string.appliance_in_progress_state), getString(R.string.single_dot), getString(R.string.end_time), endTime)

                self.findViewById<DeviceButton>(R.id.actionButton).setStyleLight()
                self.findViewById<DeviceButton>(R.id.actionButton).startBackgroundSpin()
                self.findViewById<DeviceButton>(R.id.actionButton).setButtonText(getString(R.string.stop_cycle))

                // For example, with timeRemaining "25 min" and a remaining string of "Remaining",
                // the text becomes "25 min remaining", lowercased in the default locale.
                requireView().findViewById<TextView>(R.id.textViewDeviceTimeRemaining).text =
                    String.format(Locale.getDefault(), "%s %s", timeRemaining, getString(R.string.remaining).toLowerCase())
                showTimeRemaining()
            }
            "STANDBY" -> {
                requireView().findViewById<TextView>(R.id.textViewDeviceStatus).text = getString(R.string.appliance_stand_by_state)
                // STANDBY, END, ERROR and DISCONNECTED all reset the button to start-cycle and
                // hide the time block; only the status text differs.
                setCycleButtonDefault()
            }
            "END" -> {
                requireView().findViewById<TextView>(R.id.textViewDeviceStatus).text = getString(R.string.appliance_complete_state)
                setCycleButtonDefault()
            }
            "PAUSED" -> {
                requireView().findViewById<TextView>(R.id.textViewDeviceStatus).text = getString(R.string.appliance_paused_state)
                // PAUSED keeps the time block shown, even when the theme check below returns
                // before the button is restyled.
                showTimeRemaining()

                if (context?.theme == null) {
                    return
                }

                self.findViewById<DeviceButton>(R.id.actionButton).setStyleDark()
                self.findViewById<DeviceButton>(R.id.actionButton).stopBackgroundSpin()
                self.findViewById<DeviceButton>(R.id.actionButton).setButtonText(getString(R.string.start_cycle))
            }
            "ERROR" -> {
                requireView().findViewById<TextView>(R.id.textViewDeviceStatus).text = getString(R.string.appliance_error_state)
                setCycleButtonDefault()
            }
            "DISCONNECTED" -> {
                requireView().findViewById<TextView>(R.id.textViewDeviceStatus).text = getString(R.string.appliance_offline_status)
                setCycleButtonDefault()
            }
        }
    }

    /**
     * Sets the name, then lets refreshViews apply the power state.
     */
    override fun setupDeviceViews(dryer: Dryer) {
        if (context == null) {
            return
        }

        requireView().findViewById<TextView>(R.id.textViewDeviceName).text = dryer.name
        if (!dryer.properties.isOn) {
            self.findViewById<DeviceButton>(R.id.actionButton).setAlpha(0.3f)
        }
        refreshViews(dryer.properties)
    }

    /**
     * Passes the device to the host's DeviceNav; does nothing when detached.
     */
    override fun saveDevice(device: Device) {
        val activity = activity ?: return
        (activity as DeviceNav).saveDevice(device)
    }

    /**
     * The loading indicator is on the cycle button itself; skipped when detached.
     */
    override fun showProgressBar(isDark: Boolean) {
        if (context == null) {
            return
        }

        self.findViewById<DeviceButton>(R.id.actionButton).startLoading()
    }

    override fun hideProgressBar() {
        if (context == null) {
            return
        }

        self.findViewById<DeviceButton>(R.id.actionButton).stopLoading()
    }


    /**
     * Makes the time block visible only when it is not already visible, so repeated IN_PROGRESS or
     * PAUSED updates don't apply the visibility change again.
     */
    private fun showTimeRemaining() {
        if (context == null) {
            return
        }

        if (requireView().findViewById<ConstraintLayout>(R.id.constraintDeviceTimeRemaining).visibility ==
            View.VISIBLE) {
            return
        }

        ConstraintAnimationUtil(requireView().findViewById(R.id.constraintParent))
            .setVisibility(R.id.constraintDeviceTimeRemaining, View.VISIBLE)
            .apply()
    }

    /**
     * Gives the cycle button its idle look: dark style, no spin, start-cycle label and the time
     * block hidden. Nothing changes when the context or its theme is null.
     */
    private fun setCycleButtonDefault() {
        if (context?.theme == null) {
            return
        }

        self.findViewById<DeviceButton>(R.id.actionButton).setStyleDark()
        self.findViewById<DeviceButton>(R.id.actionButton).stopBackgroundSpin()
        self.findViewById<DeviceButton>(R.id.actionButton).setButtonText(getString(R.string.start_cycle))

        ConstraintAnimationUtil(requireView().findViewById(R.id.constraintParent))
            .setVisibility(R.id.constraintDeviceTimeRemaining, View.GONE)
            .apply()
    }
}
