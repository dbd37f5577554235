/*
 * Shows a bottom panel with two buttons: one opens the remote-control FAQ page through the hosting
 * activity as a DeviceNav, and the other closes the panel by running the activity's back handling.
 */
package ai.homebase.iot.appliance

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.cv.HBButton
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.iot.R
import ai.homebase.iot.navigators.DeviceNav
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class LGRemoteBottomFragment : BackPressFragment() {

    companion object {
        val TAG: String = LGRemoteBottomFragment::class.java.simpleName
        fun newInstance() : LGRemoteBottomFragment {
            return LGRemoteBottomFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // The inflated view is kept in self because onStart looks up the two buttons through it
        // rather than through view.
        self = inflater.inflate(R.layout.fragment_lg_remote_bottom, null)

        return self
    }

    override fun onStart() {
        super.onStart()
        // Listeners are attached in onStart, so each restart attaches them again to the same
        // buttons.
        self.findViewById<HBButton>(R.id.buttonLearnMore).setClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // The tap does nothing if the fragment is detached or the app configuration has
                // not loaded.
                val activity = activity ?: return
                val appConfiguration = ApplicationProxy.application.appConfiguration ?: return
                (activity as DeviceNav).onDeviceFAQSelected(
                        appConfiguration.faqs.homebaseEnableRemoteControlFaqUrl)
            }
        })

        self.findViewById<HBButton>(R.id.buttonGotIt).setClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                activity?.onBackPressed()
            }
        })
    }

}
