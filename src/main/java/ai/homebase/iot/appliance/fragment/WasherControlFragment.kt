/*
 * Shows the washer control screen and acts as the view for WasherControlPresenter, which holds the
 * device logic. The washer arrives in the fragment arguments and, once the view exists, is handed
 * to the presenter with DeviceService and the current user. After that the presenter drives the
 * screen by calling the IWasherControl methods here, while taps and device updates go straight
 * back to it. onResume and onPause pair the presenter's lifecycle with the channel subscription.
 * Navigation, the toolbar and banners go through the host activity, which is cast to DeviceNav,
 * FragmentNavMap, ToolbarMap or SnackBarMap.topBanner, so the host must implement the interfaces
 * these screens use.
 */
package ai.homebase.iot.appliance.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.HBAnalytics
import ai.homebase.common.Util.ConstraintAnimationUtil
import ai.homebase.common.extensions.android.subscribeToChannels
import ai.homebase.common.extensions.android.unsubscribeFromChannels
import ai.homebase.common.model.Device
import ai.homebase.common.model.Washer
import ai.homebase.common.model.WasherModule
import ai.homebase.common.ui.IDeviceUpdate
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.iot.R
import ai.homebase.iot.appliance.LGRemoteBottomFragment
import ai.homebase.iot.appliance.presenter.WasherControlPresenter
import ai.homebase.iot.cv.DeviceButton
import ai.homebase.iot.navigators.DeviceNav

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import java.util.Locale

class WasherControlFragment : BackPressFragment(), IWasherControl, IDeviceUpdate {

    companion object {
        val TAG: String = WasherControlFragment::class.java.simpleName
        /**
         * The key is prefixed with TAG, and the same key is used by newInstance to write the
         * washer and by onViewCreated to read it.
         */
        private val DEVICE_KEY = "$TAG:WASHER"

        /**
         * Use this factory: onViewCreated only initialises the presenter when arguments exist, so
         * a fragment built with a plain constructor never gets a device.
         */
        fun newInstance(washer: Washer): Fragment {
            val fragment = WasherControlFragment()
            val arguments = Bundle()
            arguments.putParcelable(DEVICE_KEY, washer)

            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Built when the fragment is constructed, with this fragment as its view, so it lives as long
     * as the fragment instance rather than the view.
     */
    private val mPresenter = WasherControlPresenter(this)
    override fun onDeviceUpdated(device: Device) = mPresenter.onDeviceUpdated(device)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root is kept in self, and the view methods below look up their widgets from it or
        // from requireView. A screen-view analytics event is logged on each view creation.
        self = inflater.inflate(R.layout.fragment_washer_control, null)
        HBAnalytics.ScreenViewed.onDeviceScreen(HBAnalytics.DeviceScreen.Washer)
        return self
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // The arguments must hold the washer, because a null from getParcelable fails the
            // non-null cast. The user may be null and is passed on as is.
            val device = it.getParcelable<Washer>(DEVICE_KEY) as Washer
            mPresenter.init(device, DeviceService.instance, ApplicationProxy.application.user?.typedUser)
        }
    }

    override fun onResume() {
        super.onResume()
        mPresenter.onResume()
        // Updates are subscribed only between onResume and onPause, so the presenter sees device
        // changes only while the screen is in front.
        subscribeToChannels()
    }

    override fun onPause() {
        super.onPause()
        mPresenter.onPause()
        unsubscribeFromChannels()
    }

    override fun onDeviceHelpSelected() {
        // Returns without doing anything when the fragment is detached or the app configuration is
        // not loaded.
        val activity = activity ?: return
        val appConfig = ApplicationProxy.application.appConfiguration ?: return
        (activity as DeviceNav).onDeviceFAQSelected(appConfig.faqs.homebaseWasherFaqUrl)
    }

    override fun showActivityLog(device: Device) {
        val activity = activity ?: return
        (activity as DeviceNav).showActivityLog(device)
    }

    override fun showCreateMaintenance(device: Device) {
        val activity = activity ?: return
        (activity as DeviceNav).reportProblem()
    }

    override fun setupListeners() {
        // The one action button serves two purposes. With remote control disabled it opens the
        // sheet that explains how to enable it. Otherwise it toggles the main drum's cycle, and
        // the presenter decides whether that means start or stop.
        self.findViewById<DeviceButton>(R.id.actionButton).setClickListener {
            if (!mPresenter.isRemoteEnabled) {
                (activity as? FragmentNavMap)?.startMenuFragment(LGRemoteBottomFragment.newInstance(), LGRemoteBottomFragment.TAG)
            } else {
                mPresenter.onStartStopWasherCycle("main")
            }
        }

        requireView().findViewById<Button>(R.id.buttonPowerOff).setOnClickListener {
            mPresenter.onPowerOff()
        }
        requireView().findViewById<TextView>(R.id.textViewActivityLog).setOnClickListener {
            mPresenter.onActivityLogSelected()
        }
        requireView().findViewById<TextView>(R.id.textViewReportIssue).setOnClickListener {
            mPresenter.onReportAProblem()
        }
        requireView().findViewById<ConstraintLayout>(R.id.constraintMiniWasher).setOnClickListener {
            mPresenter.onMiniWasherSelected()
        }
        requireView().findViewById<ConstraintLayout>(R.id.constraintHowToEnableRemote).setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            (activity as FragmentNavMap).startMenuFragment(LGRemoteBottomFragment.newInstance(), LGRemoteBottomFragment.TAG)
        }
    }

    override fun updateParentSettings() {
        val appActivity = activity ?: return
        (appActivity as ToolbarMap).apply {
            setOptionsMenu(R.menu.menu_device_help)
            setViewTitle(getString(R.string.appliance_washer))
            setNavigationIcon(R.drawable.homebase_navigation_back_black)
        }
    }

    override fun setDeviceName(name: String) {
        requireView().findViewById<TextView>(R.id.textViewDeviceName).text = name
    }

    override fun setupDeviceViews(isOn: Boolean, isRemoteEnabled: Boolean) {
        // The button is dimmed here. refreshWasherView, called next, also sets the button
        // alpha and keeps it dimmed while remote control is disabled.
        if (!isRemoteEnabled) {
            // Dimming happens only in the disabled case. Leaving the enabled case alone keeps
            // whatever alpha the button had until refreshWasherView sets it.
            self.findViewById<DeviceButton>(R.id.actionButton).apply {
                alpha = 0.5F
            }
        }
        refreshWasherView(isOn, isRemoteEnabled)
    }

    override fun setWasherStateInProgress(washer: WasherModule, timeRemaining: String, timeComplete: String) {
        // Getting strings and running the animation below need an attached context, so updates
        // that arrive after detach are dropped.
        if (context == null || context?.theme == null) {
            return
        }

        self.findViewById<DeviceButton>(R.id.actionButton).apply {
            setStyleLight()
            startBackgroundSpin()
        }

        // Switching the label to stop makes the same button stop the running cycle on the next
        // tap.
        self.findViewById<DeviceButton>(R.id.actionButton).setButtonText(getString(R.string.stop_cycle))

        // This joins four parts with spaces. With resource texts A, B and C and timeComplete
        // "3:40", the result is "A B C 3:40".
        requireView().findViewById<TextView>(R.id.textViewDeviceStatus).text = String.format(Locale.getDefault(), "%s %s %s %s",
                getString(R.string.appliance_in_progress_state), getString(R.string.single_dot), getString(R.string.end_time), timeComplete)

        // For example, timeRemaining "32 min" and a remaining text of "Remaining" give "32 min
        // remaining", lowercased with the default locale.
        requireView().findViewById<TextView>(R.id.textViewDeviceTimeRemaining).text = String.format(Locale.getDefault(), "%s %s", timeRemaining, getString(R.string.remaining).toLowerCase())
        // The row is animated in only when it is hidden, so repeated in-progress updates only
        // change the text and do not replay the transition.
        if (requireView().findViewById<ConstraintLayout>(R.id.constraintDeviceTimeRemaining).visibility != View.VISIBLE) {
            ConstraintAnimationUtil(requireView().findViewById(R.id.constraintParent))
                    .setVisibility(R.id.constraintDeviceTimeRemaining, View.VISIBLE)
                    .apply()
        }
    }

    /**
     * Paused keeps the time-remaining row as it is and only refreshes its text. The button returns
     * to the dark, still start style.
     */
    override fun setWasherStatePaused(washer: WasherModule, timeRemaining: String, timeComplete: String) {
        self.findViewById<TextView>(R.id.textViewDeviceStatus).apply {
            text = getString(R.string.appliance_paused_state)
        }

        self.findViewById<DeviceButton>(R.id.actionButton).apply {
            setStyleDark()
            stopBackgroundSpin()
        }

        self.findViewById<DeviceButton>(R.id.actionButton).setButtonText(getString(R.string.start_cycle))

        requireView().findViewById<TextView>(R.id.textViewDeviceTimeRemaining).text = String.format(Locale.getDefault(), "%s %s", timeRemaining, getString(R.string.remaining).toLowerCase())
    }

    override fun setWasherState(state: String) {
        if (context == null)
            return
        val statusText = requireView().findViewById<TextView>(R.id.textViewDeviceStatus)

        // The state arrives as a plain string. Any value not listed, including differing case,
        // shows the stand-by text.
        when (state) {
            "PAUSED" -> statusText.text = getString(R.string.appliance_paused_state)
            "STANDBY" -> statusText.text = getString(R.string.appliance_stand_by_state)
            "IN_PROGRESS" -> statusText.text = getString(R.string.appliance_in_progress_state)
            "ERROR" -> statusText.text = getString(R.string.appliance_error_state)
            "SLEEP" -> statusText.text = getString(R.string.appliance_sleep_state)
            "COMPLETED" -> statusText.text = getString(R.string.appliance_complete_state)
            else -> statusText.text = getString(R.string.appliance_stand_by_state)
        }
        // Every plain state resets the button and hides the time-remaining row. A running cycle
        // shows its time again only when setWasherStateInProgress is called after this.
        setCycleButtonDefault()
    }

    /**
     * Hides the time-remaining row with an animation on every call, whatever its current
     * visibility.
     */
    private fun setCycleButtonDefault() {
        self.findViewById<DeviceButton>(R.id.actionButton).setButtonText(getString(R.string.appliance_start_cycle))
        self.findViewById<DeviceButton>(R.id.actionButton).apply {
            setStyleDark()
            stopBackgroundSpin()
        }
        ConstraintAnimationUtil(requireView().findViewById(R.id.constraintParent))
                .setVisibility(R.id.constraintDeviceTimeRemaining, View.GONE)
                .apply()
    }

    /**
     * Uses the same four-part status format as the main drum's in-progress text.
     */
    override fun setMiniStateInProgress(mini: WasherModule, timeComplete: String) {
        if (context == null)
            return
        requireView().findViewById<TextView>(R.id.textViewMiniWasherStatus).text = String.format(Locale.getDefault(), "%s %s %s %s",
                getString(R.string.appliance_in_progress_state), getString(R.string.single_dot), getString(R.string.end_time), timeComplete)
    }

    override fun setMiniStateStandBy() {
        if (context == null)
            return
        requireView().findViewById<TextView>(R.id.textViewMiniWasherStatus).text = getString(R.string.appliance_stand_by_state)
    }

    override fun setMiniStateComplete() {
        if (context == null)
            return
        requireView().findViewById<TextView>(R.id.textViewMiniWasherStatus).text = getString(R.string.appliance_complete_state)
    }

    /**
     * The setMini methods change only the status text, and this is the only place the whole
     * mini-washer row is hidden.
     */
    override fun hideMini() {
        if (context == null)
            return
        requireView().findViewById<ConstraintLayout>(R.id.constraintMiniWasher).visibility = View.GONE
    }

    /**
     * Off means: time remaining, the connection banner and power off are hidden, the button is
     * faded to 0.3 with its spin and loading stopped, the mini status is hidden, and a power-off
     * banner is shown. On means the mini status and power off come back, and the button alpha is 1
     * with remote control or 0.5 without. For example, isOn true and isRemoteEnabled false gives a
     * visible power-off button and alpha 0.5. The on branch does not restore time remaining.
     */
    override fun refreshWasherView(isOn: Boolean, isRemoteEnabled: Boolean) {
        if (context == null)
            return

        if (!isOn) {
            requireView().findViewById<TextView>(R.id.textViewDeviceStatus).text = getString(R.string.appliance_offline_status)

            ConstraintAnimationUtil(requireView().findViewById(R.id.constraintParent))
                    .setVisibility(R.id.constraintDeviceTimeRemaining, View.GONE)
                    .setVisibility(R.id.textViewConnectionBanner, View.GONE)
                    .setVisibility(R.id.buttonPowerOff, View.GONE)
                    .setAlpha(self.findViewById<DeviceButton>(R.id.actionButton), 0.3f)
                    .apply()

            self.findViewById<DeviceButton>(R.id.actionButton).apply {
                stopBackgroundSpin()
                stopLoading()
            }

            requireView().findViewById<TextView>(R.id.textViewMiniWasherStatus).visibility = View.GONE

            // Checks that the host is still attached before the cast, because the banner needs the
            // activity.
            if(activity != null) {
                (activity as SnackBarMap.topBanner).displayTopBanner(getString(R.string.appliance_power_off_state), false)
            }
        }else  {
            requireView().findViewById<TextView>(R.id.textViewMiniWasherStatus).visibility =  View.VISIBLE

            ConstraintAnimationUtil(requireView().findViewById(R.id.constraintParent))
                    .setVisibility(R.id.buttonPowerOff, View.VISIBLE)
                    .setAlpha(self.findViewById<DeviceButton>(R.id.actionButton), if (isRemoteEnabled) 1f else 0.5f)
                    .apply()

        }
    }

    override fun updateDevice(washer: Washer) {
        // Saving the updated washer is left to the host activity, which this fragment does not
        // hold.
        val activity = activity ?: return
        (activity as DeviceNav).saveDevice(washer)
    }

    override fun showProgressBar(isDark: Boolean) {
        // The loading indicator is drawn on the action button itself rather than in a separate
        // progress view.
        self.findViewById<DeviceButton>(R.id.actionButton).startLoading()
    }

    override fun hideProgressBar() {
        self.findViewById<DeviceButton>(R.id.actionButton).stopLoading()
    }

    override fun showStartCycleMessage() {
        val activity = activity ?: return
        (activity as SnackBarMap.topBanner).displayTopBanner(getString(R.string.washer_cycle_started), false)
    }

    override fun showStopCycleMessage() {
        val activity = activity ?: return
        (activity as SnackBarMap.topBanner).displayTopBanner(getString(R.string.washer_cycle_ended), false)
    }

    override fun showMiniWasherStartDialog() {
        // The confirm button goes through the same toggle with "mini" that the main button uses
        // for "main", so the presenter chooses start or stop. The cancel listener is empty because
        // AlertDialog closes itself on any button press.
        AlertDialog.Builder(context)
                .setTitle(getString(R.string.washer_mini_dialog_title))
                .setMessage(getString(R.string.washer_mini_dialog_start_cycle_message))
                .setPositiveButton(getString(R.string.appliance_start_cycle)) { dialog, _ -> mPresenter.onStartStopWasherCycle("mini") }
                .setNegativeButton(R.string.cancel) { dialog, _ -> }
                .create()
                .show()
    }

    override fun showMiniWasherStopDialog() {
        AlertDialog.Builder(context)
                .setTitle(getString(R.string.washer_mini_dialog_title))
                .setMessage(getString(R.string.washer_mini_dialog_stop_cycle_message))
                .setPositiveButton(getString(R.string.stop_cycle)) { dialog, _ -> mPresenter.onStartStopWasherCycle("mini") }
                .setNegativeButton(R.string.cancel) { dialog, _ ->}
                .create()
                .show()
    }

    /**
     * "OK" only closes the dialog. The FAQ button opens the guide for enabling remote control, or
     * does nothing when the fragment is detached or the configuration is missing.
     */
    override fun showMiniNotAvailableDialog() {
        AlertDialog.Builder(context)
                .setTitle(getString(R.string.washer_not_available_dialog_title))
                .setMessage(getString(R.string.washer_dialog_not_available_message))
                .setPositiveButton(getString(R.string.ok)) { dialog, _ -> }
                .setNegativeButton(getString(R.string.view_faq)) { dialog, _ ->
                    val activity = activity ?: return@setNegativeButton
                    val appConfig = ApplicationProxy.application.appConfiguration ?: return@setNegativeButton
                    (activity as DeviceNav).onDeviceFAQSelected(appConfig.faqs.homebaseEnableRemoteControlFaqUrl)
                }
                .create()
                .show()
    }

    override fun onInvalidUser() {
        // The presenter calls this when the user is not valid, and the whole application session
        // is logged out rather than just leaving this screen.
        ApplicationProxy.application.logout()
    }
}
