/*
 * Shows a support menu for a device, with rows for cancel, Schlage updates, FAQ and issue
 * reporting. The device is read from the fragment arguments written by newInstance. onStart shows
 * or hides rows depending on the device type and on the FAQ link looked up from the app
 * configuration. Each row's click handler closes the menu and passes the next step to dismiss as a
 * callback. That step calls into the host activity, which must implement FragmentNavMap or
 * DeviceNav.
 */
package ai.homebase.iot.lock.fragment.splitscreen

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.model.AirConditioner
import ai.homebase.common.model.Device
import ai.homebase.common.model.Dishwasher
import ai.homebase.common.model.Dryer
import ai.homebase.common.model.Lock
import ai.homebase.common.model.Refrigerator
import ai.homebase.common.model.Washer
import ai.homebase.common.ui.base.BottomNavigationMenuFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.iot.R
import ai.homebase.iot.navigators.DeviceNav

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class LockSupportMenuFragment : BottomNavigationMenuFragment() {

    /**
     * Throws if the fragment was not created through newInstance, because arguments is then null
     * or the key is missing.
     */
    private val device: Device by lazy { arguments!!.get(LockSupportMenuFragment.DEVICE_KEY) as Device }

    companion object {
        val TAG: String = LockSupportMenuFragment::class.java.simpleName
        val DEVICE_KEY: String = LockSupportMenuFragment.TAG + ":DEVICE"

        fun newInstance(lock: Lock): LockSupportMenuFragment {
            val fragment = LockSupportMenuFragment()
            val args = Bundle()
            args.putParcelable(DEVICE_KEY, lock)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        self = inflater.inflate(R.layout.fragment_menu_lock_support , null)
        return self
    }

    override fun onStart() {
        super.onStart()

        self.findViewById<HBDeviceLine>(R.id.hbdlCancel).setOnClickListener { dismiss() }

        // The update check applies only to Schlage locks; every other device has the row hidden.
        if (device is Lock && (device as Lock).isSchlageLock) {
            self.findViewById<HBDeviceLine>(R.id.hbdlCheckUpdates).setVisibility(View.VISIBLE)
            self.findViewById<HBDeviceLine>(R.id.hbdlCheckUpdates).setOnClickListener {
                // Reads activity when the click happens; if the fragment is already detached it is
                // null and the click does nothing.
                val activity = activity
                activity?.let {
                    val fragment = SchlageDatabaseFragment.newInstance(device as Lock)
                    dismiss {
                        (activity as FragmentNavMap).startMenuFragment(fragment, SchlageDatabaseFragment.TAG)
                    }
                }
            }
        } else {
            self.findViewById<HBDeviceLine>(R.id.hbdlCheckUpdates).setVisibility(View.GONE)
        }
        // The FAQ row stays visible only when a link exists; otherwise the run block hides it. For
        // example, a non-Schlage lock gets a null link and has no FAQ row.
        getDeviceFAQLink()?.let { faqLink ->
            self.findViewById<HBDeviceLine>(R.id.hbdlFaq).setOnClickListener {
                val activity = activity
                activity?.let {
                    dismiss {
                        (activity as DeviceNav).onDeviceFAQSelected(faqLink)
                    }
                }
            }
        } ?: kotlin.run {
            self.findViewById<HBDeviceLine>(R.id.hbdlFaq).setVisibility(View.GONE)
        }
        self.findViewById<HBDeviceLine>(R.id.hbdlReportIssue).setOnClickListener {
            val activity = activity
            activity?.let {
                dismiss {
                    (activity as DeviceNav).reportProblem()
                }
            }
        }
    }

    private fun getDeviceFAQLink(): String? {
        var faqLink: String? = null
        // Returns null when the application has no configuration, so the FAQ row is then hidden
        // for every device.
        ApplicationProxy.getApplication().appConfiguration?.let {
            faqLink = when (device) {
                is ai.homebase.common.model.Lock -> {
                    // A lock gets a FAQ link only if it is a Schlage lock, and that link is the
                    // battery status page.
                    if ((device as ai.homebase.common.model.Lock).isSchlageLock) it.faqs.telmetiaBatteryStatusFaqUrl else null
                }
                is AirConditioner -> it.faqs.homebaseLgAcFaqUrl
                is Dishwasher -> it.faqs.homebaseDishwasherFaqUrl
                is Refrigerator -> it.faqs.homebaseRefrigeratorFaqUrl
                is Dryer -> it.faqs.homebaseDryerFaqUrl
                is Washer -> it.faqs.homebaseWasherFaqUrl
                else -> null
            }
        }
        return faqLink
    }
}
