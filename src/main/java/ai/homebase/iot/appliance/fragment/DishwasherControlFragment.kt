/*
 * Shows the control screen for one dishwasher. The screen is built around a presenter. The
 * fragment passes the Dishwasher from its arguments to the presenter, then forwards lifecycle
 * calls and device updates to it. The presenter calls back through IDishwasherControl to fill in
 * the name and status and to attach listeners. Channel subscriptions follow the resume and pause
 * cycle. Taps lead to other screens through the hosting activity, cast to DeviceNav,
 * FragmentNavMap or ToolbarMap.
 */
package ai.homebase.iot.appliance.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.HBAnalytics
import ai.homebase.common.Util.ConstraintAnimationUtil
import ai.homebase.common.extensions.android.subscribeToChannels
import ai.homebase.common.extensions.android.unsubscribeFromChannels
import ai.homebase.common.model.Device
import ai.homebase.common.model.Dishwasher
import ai.homebase.common.ui.IDeviceUpdate
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.iot.R
import ai.homebase.iot.appliance.presenter.DishwasherControlPresenter
import ai.homebase.iot.appliance.split.DishwasherBottomDialog
import ai.homebase.iot.cv.DeviceButton
import ai.homebase.iot.navigators.DeviceNav
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import java.util.Locale

class DishwasherControlFragment : BackPressFragment(), IDishwasherControl, IDeviceUpdate {
    /**
     * The presenter gets this fragment as its view, so its calls land on the setters below. Many
     * of those use view!!, so they only work while the view exists.
     */
    private val mPresenter: DishwasherControlPresenter = DishwasherControlPresenter(this)
    /**
     * Device updates pass straight to the presenter, which decides what the screen shows.
     */
    override fun onDeviceUpdated(device: Device) = mPresenter.onDeviceUpdated(device)

    companion object {
        val TAG: String = DishwasherControlFragment::class.java.simpleName
        // This gives the key "DishwasherControlFragment:DISHWASHER", which is shared by
        // newInstance and onViewCreated.
        private val DEVICE_KEY: String = TAG + ":DISHWASHER"

        // The argument has to be a Dishwasher, because onViewCreated casts the stored Parcelable
        // to Dishwasher.
        fun newInstance(dishwasher: Device): Fragment {
            val dishwasherControlFragment = DishwasherControlFragment()

            val bundle = Bundle()
            bundle.putParcelable(DEVICE_KEY, dishwasher)
            dishwasherControlFragment.arguments = bundle
            return dishwasherControlFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        self = inflater.inflate(R.layout.fragment_dishwasher_control, null)

        // The screen view is logged each time the view is created, not once per fragment.
        HBAnalytics.ScreenViewed.onDeviceScreen(HBAnalytics.DeviceScreen.Dishwasher)
        return self
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments, presenter.init is never called for this view.
        arguments?.let {
            val dishwasher = it.getParcelable<Parcelable>(DEVICE_KEY) as Dishwasher
            mPresenter.init(dishwasher)
        }

    }

    override fun onResume() {
        super.onResume()
        mPresenter.onResume()

        // The subscription is paired with unsubscribeFromChannels in onPause, so updates only
        // arrive while the screen is resumed.
        subscribeToChannels()
    }

    override fun onPause() {
        super.onPause()
        mPresenter.onPause()

        unsubscribeFromChannels()
    }

    override fun onDeviceHelpSelected() {
        val activity = activity ?: return
        // If the configuration is missing, the help action does nothing.
        val appConfiguration = ApplicationProxy.application.appConfiguration ?: return
        (activity as DeviceNav).onDeviceFAQSelected(
                appConfiguration.faqs.homebaseDishwasherFaqUrl)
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
        view!!.findViewById<TextView>(R.id.textViewActivityLog).setOnClickListener {
            mPresenter.onActivityLogSelected()
        }

        view!!.findViewById<TextView>(R.id.textViewReportIssue).setOnClickListener {
            mPresenter.onReportAProblem()
        }

        // The action button opens DishwasherBottomDialog as a menu fragment. The as? cast means
        // nothing opens if the activity is not a FragmentNavMap.
        self.findViewById<DeviceButton>(R.id.actionButton).setClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val dishwasherBottomDialog = DishwasherBottomDialog.newInstance()

                (activity as? FragmentNavMap)?.startMenuFragment(dishwasherBottomDialog, DishwasherBottomDialog.TAG)
            }
        })

    }

    override fun updateParentSettings() {
        activity?.let {
            // This is a hard cast, so the hosting activity must implement ToolbarMap.
            val toolbarMap = it as ToolbarMap
            toolbarMap.setOptionsMenu(R.menu.menu_device_help)
            toolbarMap.setViewTitle(getString(R.string.appliance_dishwasher))
            toolbarMap.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        }
    }

    override fun setDeviceName(name: String) {
        view!!.findViewById<TextView>(R.id.textViewDeviceName).text = name
    }

    override fun setStatus(state: String, doorStatus: String?) {
        // This returns early when the fragment is detached, before getString would need a context.
        val context = context ?: return

        // Raw state strings map to display text. Any state not listed, including a different case,
        // gives the empty string resource.
        val statusForState = when(state) {
            "PAUSED" -> getString(R.string.appliance_paused_state)
            "STANDBY" -> getString(R.string.dishwasher_standby_state)
            "IN_PROGRESS" -> getString(R.string.appliance_in_progress_state)
            "END" -> getString(R.string.appliance_complete_state)
            "ERROR" -> getString(R.string.appliance_error_state)
            "DISCONNECTED" -> getString(R.string.dishwasher_disconnected_state)
            else -> getString(R.string.empty)
        }

        // In these states the button is always dark and labelled to start a cycle, whatever the
        // state.
        self.findViewById<DeviceButton>(R.id.actionButton).setStyleDark()
        self.findViewById<DeviceButton>(R.id.actionButton).setButtonText(getString(R.string.start_cycle))

        self.findViewById<DeviceButton>(R.id.actionButton).startBackgroundSpin()

        // With state "PAUSED" and doorStatus "Open", this shows the paused text, the dot, the door
        // label and "Open", separated by spaces. With a null doorStatus, only the paused text
        // shows.
        view!!.findViewById<TextView>(R.id.textViewDeviceStatus).text = doorStatus?.let {
            String.format(Locale.getDefault(), "%s %s %s %s", statusForState, getString(R.string.single_dot), getString(R.string.door), doorStatus)
        } ?: statusForState

    }

    override fun setStatusInProgress(endTime: String, timeRemaining: String) {
        val context = context ?: return

        // The status is set directly here instead of through setStatus, so door text is not shown
        // while a cycle runs.
        view!!.findViewById<TextView>(R.id.textViewDeviceStatus).text = getString(R.string.appliance_in_progress_state)

        view!!.findViewById<TextView>(R.id.textViewDescription).text = String.format(Locale.getDefault(), "%s %s", getString(R.string.end_time), endTime)

        // With timeRemaining "45 min", the timer reads "45 min" followed by the remaining string
        // in lower case under the default locale.
        view!!.findViewById<TextView>(R.id.textViewTimer).text = String.format(Locale.getDefault(), "%s %s", timeRemaining, getString(R.string.remaining).toLowerCase())

        // The light style and stop label mark the running state, as the opposite of setStatus.
        self.findViewById<DeviceButton>(R.id.actionButton).setStyleLight()
        self.findViewById<DeviceButton>(R.id.actionButton).setButtonText(getString(R.string.stop_cycle))

        self.findViewById<DeviceButton>(R.id.actionButton).startBackgroundSpin()

        // This reveals the description, timer and dot together in one constraint update. setStatus
        // does not hide them again.
        ConstraintAnimationUtil(view!!.findViewById<ConstraintLayout>(R.id.constraintParent))
                .setVisibility(R.id.textViewDescription, View.VISIBLE)
                .setVisibility(R.id.constraintTimerWrapper, View.VISIBLE)
                .setVisibility(R.id.dot, View.VISIBLE)
                .apply()

    }
}
