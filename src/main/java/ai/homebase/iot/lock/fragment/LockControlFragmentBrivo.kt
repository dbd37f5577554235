/*
 * Shows one lock passed in as an argument, with its name, its schedule text and an unlock label,
 * and sends taps on the door or support row to split-screen menu fragments. newInstance stores the
 * lock in the arguments under DEVICE_KEY, and the lazy lock property reads it back on first use.
 * onCreateView inflates the layout into self and logs a lock screen view. onStart reads views from
 * self, fills them and attaches listeners on every start, so it depends on onCreateView having run
 * first.
 */
package ai.homebase.iot.lock.fragment

import ai.homebase.common.HBAnalytics
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.model.Lock
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.iot.R
import ai.homebase.iot.lock.fragment.splitscreen.BrivoEngageFragment
import ai.homebase.iot.lock.fragment.splitscreen.LockSupportMenuFragment

import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class LockControlFragmentBrivo : BackPressFragment() {


    companion object {
        val TAG: String = LockControlFragmentBrivo::class.java.simpleName

        /**
         * The key is built from the class's simple name, so it differs from keys built the same
         * way from other fragments' TAGs.
         */
        val DEVICE_KEY: String = "$TAG:DEVICE"

        fun newInstance(lock: Lock): LockControlFragmentBrivo {
            val fragment = LockControlFragmentBrivo()
            val args = Bundle()
            args.putParcelable(DEVICE_KEY, lock)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The lock is read once and then cached. The !! and the cast throw if the fragment was not
     * built through newInstance or the stored value is not a Lock.
     */
    val lock: Lock by lazy {
        val lock = arguments!!.get(DEVICE_KEY)
        return@lazy lock as Lock
    }

    /**
     * Initialize the fragment
     * */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        self = inflater.inflate(R.layout.fragment_lock_control, null)

        HBAnalytics.ScreenViewed.onDeviceScreen(HBAnalytics.DeviceScreen.Lock)

        return self
    }

    override fun onStart() {
        super.onStart()

        self.findViewById<TextView>(R.id.tvLockName).text = lock.name
        // The status line shows the schedule text. It is an empty string when either properties or
        // schedule is null.
        val shouldBeLocked = (lock.properties?.schedule ?: "")
        self.findViewById<TextView>(R.id.tvLockStatus).text = shouldBeLocked
        // The button label is set to unlock no matter what state the lock is in.
        self.findViewById<TextView>(R.id.tvButton).text = getString(R.string.unlock)

        self.findViewById<HBDeviceLine>(R.id.hbdlSupport).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onSupportSelected()
            }
        })

        self.findViewById<ImageView>(R.id.ivDoor).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Haptic feedback fires before navigation, so the tap is felt even when no
                // activity is attached.
                self.findViewById<ImageView>(R.id.ivDoor).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                onEngageSelected()
            }
        })
    }

    override fun updateParentSettings() {
        // Returns quietly when the fragment is detached. The cast throws if the activity does not
        // implement ToolbarMap.
        val hbActivity = activity ?: return
        (hbActivity as ToolbarMap).setNavigationIcon(R.drawable.homebase_navigation_back_black)
        hbActivity.setViewTitle(getString(R.string.lock))
        hbActivity.setOptionsMenu(0)
    }

    private fun onEngageSelected() {
        val hbActivity = activity ?: return
        (hbActivity as FragmentNavMap).startMenuFragment(BrivoEngageFragment.newInstance(lock), BrivoEngageFragment.TAG)
    }


    private fun onSupportSelected() {
        val hbActivity = activity ?: return
        (hbActivity as FragmentNavMap).startMenuFragment(LockSupportMenuFragment.newInstance(lock), LockSupportMenuFragment.TAG)
    }
}
