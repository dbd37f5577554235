/*
 * Shows the control screen for one lock, which is passed in through the fragment arguments, and
 * routes each tapped row to another screen owned by the host activity. The view is inflated once
 * in onCreateView, and onStart then fills in the name, battery state and row visibility and
 * reattaches every click listener, so all of this runs again whenever the fragment comes back to
 * the foreground. The host activity is cast to FragmentNavMap, DeviceNav, ToolbarMap and
 * IPermissionControl as each action needs it. Engaging the lock and opening the lock database both
 * go through the Bluetooth permission check first.
 */
package ai.homebase.iot.lock.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.HBAnalytics
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.enums.HubType
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.extensions.android.interfaces.IPermissionControl
import ai.homebase.common.model.Admin
import ai.homebase.common.model.Battery
import ai.homebase.common.model.Lock
import ai.homebase.common.services.HapticService
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.iot.R
import ai.homebase.iot.lock.fragment.splitscreen.LockSupportMenuFragment
import ai.homebase.iot.lock.fragment.splitscreen.SchlageDatabaseFragment
import ai.homebase.iot.lock.fragment.splitscreen.SchlageEngageFragment
import ai.homebase.iot.navigators.DeviceNav

import android.app.AlertDialog
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

class LockControlFragmentSchlage : BackPressFragment() {
    /**
     * Read on first access. It throws if the fragment was built without newInstance or the bundle
     * holds no lock under DEVICE_KEY.
     */
    val lock: Lock by lazy{ arguments!!.get(DEVICE_KEY) as Lock }

    companion object {
        val TAG: String = LockControlFragmentSchlage::class.java.simpleName
        /**
         * The key is built from the class name, so it cannot collide with keys used by other
         * fragments.
         */
        val DEVICE_KEY = "$TAG:DEVICE"

        fun newInstance(lock: Lock): LockControlFragmentSchlage {
            val bundle = Bundle()
            bundle.putParcelable(DEVICE_KEY, lock)

            val device = LockControlFragmentSchlage()
            device.arguments = bundle

            return device
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the container. The view is kept in self, which onStart reads.
        self = inflater.inflate(R.layout.fragment_lock_control_schlage, null)

        HBAnalytics.ScreenViewed.onDeviceScreen(HBAnalytics.DeviceScreen.Lock)

        return self
    }

    override fun onStart() {
        super.onStart()

        self.findViewById<TextView>(R.id.tvLockName).text = lock.name
        self.findViewById<TextView>(R.id.tvButton).setText(getString(R.string.engage))

        if(lock.properties != null) {
            // Without properties there is no battery level, so the whole battery row is hidden
            // below.
            val battery = Battery.getByValue(lock.properties!!.batteryLevel)
            self.findViewById<TextView>(R.id.tvBatteryStatus).setText(getString(battery.messageId))
            if(battery == Battery.Critical){
                self.findViewById<TextView>(R.id.tvBatteryStatus).setTextColor(resources.getColor(R.color.homebase_text_red))
                // This runs on every onStart, so the alert appears again each time the screen
                // returns while the level stays critical.
                showCriticalBatteryMessage()
            }
            self.findViewById<View>(R.id.clBattery).visible()
        } else {
            self.findViewById<View>(R.id.clBattery).gone()
        }

        // Only the first hub is checked. With no hubs the type is null, which is not Space, so the
        // activity log row stays visible.
        var hb: HubType? = lock.hubs?.firstOrNull()?.type
        if(hb == HubType.Space){
            self.findViewById<View>(R.id.hbdlActivityLog).gone()
        } else {
            self.findViewById<View>(R.id.hbdlActivityLog).visible()
        }


        //set click listeners
        self.findViewById<ConstraintLayout>(R.id.clBattery).setOnClickListener{ onBatterySelected() }
        self.findViewById<HBDeviceLine>(R.id.hbdlActivityLog).setOnClickListener{ onActivityLogSelected() }
        self.findViewById<HBDeviceLine>(R.id.hbdlSupport).setOnClickListener{ onSupportSelected() }
        self.findViewById<HBDeviceLine>(R.id.hbdlSync).setOnClickListener {
            // The safe cast means a tap does nothing if the activity does not implement
            // FragmentNavMap. Passing this makes the sync screen open on top of this fragment.
            activity?.let { activity ->
                (activity as? FragmentNavMap)?.addFragment(
                    TelmetiaSyncFragment.newInstance(lock), this,
                    TelmetiaSyncFragment.TAG
                )
            }
        }
        if(lock.updateRequired){
            // The secondary text on the sync row flags that the lock needs an update.
            self.findViewById<HBDeviceLine>(R.id.hbdlSync).showSecondaryText()
        } else {
            self.findViewById<HBDeviceLine>(R.id.hbdlSync).hideSecondaryText()
        }

        // The haptic tick is given before navigating, so the tap is felt even when the permission
        // check then blocks the engage screen.
        self.findViewById<ImageView>(R.id.ivDoor).setOnClickListener { self.findViewById<ImageView>(R.id.ivDoor).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY); onEngageButtonSelected() }
        self.findViewById<HBButton>(R.id.buttonLockSync).setClickListener{
            activity?.let { activity ->
                HapticService.doSingleShortVibrate(getContext())
                // The vibration happens before this check, so it fires even when permissions are
                // missing and nothing opens.
                if (hasBluetoothPermissions()) {
                    (activity as FragmentNavMap).startMenuFragment(
                        SchlageDatabaseFragment.newInstance(lock, false),
                        SchlageDatabaseFragment.TAG
                    )
                }
            }
        }

        // The sync row is made visible only here, for admin users. Nothing in this file hides it
        // for other users.
        if(ApplicationProxy.application.user?.typedUser is Admin){
            self.findViewById<View>(R.id.hbdlSync).visible()
        }
    }

    override fun updateParentSettings() {
        // This is a hard cast, so it throws if the host activity does not implement ToolbarMap.
        activity?.let { activity ->
            (activity as ToolbarMap).apply {
                setNavigationIcon(R.drawable.homebase_navigation_back_black)
                setViewTitle(getString(R.string.lock))
                setOptionsMenu(0)
            }
        }
    }

    private fun onEngageButtonSelected(){
        // Opens the engage screen with true as its second argument. The database screen opened
        // from the sync button gets false instead.
        activity?.let { activity ->
            if(hasBluetoothPermissions()) {
                (activity as FragmentNavMap).startMenuFragment(
                    SchlageEngageFragment.newInstance(
                        lock,
                        true
                    ), SchlageEngageFragment.TAG
                )
            }
        }
    }

    private fun onSupportSelected(){
        activity?.let { activity ->
            (activity as FragmentNavMap).startMenuFragment(
                LockSupportMenuFragment.newInstance(
                    lock
                ), LockSupportMenuFragment.TAG
            )
        }
    }

    private fun onActivityLogSelected(){
        activity?.let { activity ->
            (activity as DeviceNav).showActivityLog(lock)
        }
    }

    private fun onBatterySelected(){
        // The tap does nothing while the app configuration is null.
        activity?.let { activity ->
            ApplicationProxy.application.appConfiguration?.let {
                (activity as DeviceNav).onDeviceFAQSelected(it.telmetiaBatteryStatusFaqUrl)
            }
        }
    }

    private fun hasBluetoothPermissionsNoQuery(): Boolean{
        return activity?.let { activity -> (activity as IPermissionControl).hasBluetoothPermissionsNoQuery() } ?: false
    }

    private fun hasBluetoothPermissions(): Boolean{
        // Returns false when the fragment is detached, so callers simply skip navigation in that
        // case.
        return activity?.let { activity -> (activity as IPermissionControl).hasBluetoothPermissions() } ?: false
    }

    private fun showCriticalBatteryMessage(){
        // The positive button has an empty handler, so tapping it only dismisses the dialog.
        AlertDialog.Builder(context)
            .setTitle(R.string.battery_critical_alert_title)
            .setMessage(R.string.battery_cricital_alert_message)
            .setPositiveButton(ai.homebase.common.R.string.yes) { dialog, which ->
            }
            .create()
            .show()
    }
}
