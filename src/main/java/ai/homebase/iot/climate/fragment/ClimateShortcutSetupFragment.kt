/*
 * Runs a multi-step climate shortcut setup in a ViewPager2 that the user moves through only with
 * the Prev and Next buttons. onStart gives the pager an adapter built from the Device passed to
 * newInstance. It also registers a page callback that relabels Next and sets setupCompleteFlag.
 * The Next handler reads that flag, and on the first page also the mode held in the view model. It
 * then either calls setupComplete and dismisses, or moves ahead one page. The view model is the
 * one scoped to the fragment tagged ClimateShortcutFragment.TAG, so any fragment that fetches it
 * the same way shares its state.
 */
package ai.homebase.iot.climate.fragment

import ai.homebase.common.enums.ClimateMode
import ai.homebase.common.extensions.android.getFragment
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.model.Device
import ai.homebase.common.ui.base.BottomNavigationMenuFragment
import ai.homebase.iot.R
import ai.homebase.iot.climate.ClimateShortcutSetupAdapter
import ai.homebase.iot.climate.ClimateShortcutSetupVM
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

class ClimateShortcutSetupFragment : BottomNavigationMenuFragment() {
    companion object {
        val TAG: String = ClimateShortcutSetupFragment::class.java.simpleName
        /**
         * Bundle key under which newInstance stores the Device; the lazy device property reads it
         * back with the same key.
         */
        val DEVICE_KEY = TAG + ":DEVICE"
        fun newInstance(device: Device): ClimateShortcutSetupFragment = ClimateShortcutSetupFragment().apply {
            val bundle = Bundle()
            bundle.putParcelable(DEVICE_KEY, device)
            arguments = bundle
        }
    }

    /**
     * Resolved on first use. It is null when getFragment finds nothing for
     * ClimateShortcutFragment.TAG, and then every shortcutVm?. call in this class does nothing.
     */
    private val shortcutVm: ClimateShortcutSetupVM? by lazy {
        getFragment(ClimateShortcutFragment.TAG)?.let { shortcutFrag ->
            ViewModelProviders.of(shortcutFrag).get(ClimateShortcutSetupVM::class.java)
        }
    }
    /**
     * Throws on first access if the fragment has no arguments or no Device under DEVICE_KEY, so
     * instances need to come from newInstance.
     */
    private val device: Device by lazy { arguments!![DEVICE_KEY] as Device }

    /**
     * True when the next tap on Next should finish setup instead of advancing; onPageSelected
     * resets it on every page change.
     */
    private var setupCompleteFlag = false

    /**
     * Kept so a later onStart can unregister the callback it registered before.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        self = inflater.inflate(R.layout.fragment_climate_shortcut_setup, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        self.findViewById<ViewPager2>(R.id.vpClimateSetup).also { viewPager ->
            viewPager.isUserInputEnabled = false
            viewPager.adapter = ClimateShortcutSetupAdapter(this, device)
            // onStart can run several times for the same view; without this, each run would stack
            // one more callback on the pager.
            pageChangeCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }
            pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Example with 3 pages: page 0 hides Prev and shows next, page 1 shows Prev
                    // and next, and page 2 shows save and sets the flag.
                    val itemCount = self.findViewById<ViewPager2>(R.id.vpClimateSetup).adapter?.itemCount ?: 0
                    // Reset on every page so that a label set earlier through setForwardNavigation
                    // does not carry over to the new page.
                    view!!.findViewById<TextView>(R.id.tvActionNext).text = getString(R.string.text_next)
                    setupCompleteFlag = false
                    if (position == 0) {
                        view!!.findViewById<TextView>(R.id.tvActionPrev).gone()
                        if (itemCount == 0) {
                            view!!.findViewById<TextView>(R.id.tvActionNext).text = getString(R.string.text_save)
                            setupCompleteFlag = true
                        }
                    } else {
                        view!!.findViewById<TextView>(R.id.tvActionPrev).visible()
                        if (position == itemCount - 1) {
                            view!!.findViewById<TextView>(R.id.tvActionNext).text = getString(R.string.text_save)
                            setupCompleteFlag = true
                        }
                    }
                    super.onPageSelected(position)
                }
            }.also { viewPager.registerOnPageChangeCallback(it) }
            self.findViewById<TextView>(R.id.tvActionNext).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Taps during a page animation are ignored, so currentItem is read only after
                    // the pager has settled.
                    if (self.findViewById<ViewPager2>(R.id.vpClimateSetup).scrollState != ViewPager2.SCROLL_STATE_IDLE) return
                    if (self.findViewById<ViewPager2>(R.id.vpClimateSetup).currentItem == 0) {
                        // On the first page, Off and Auto finish setup at once, without visiting
                        // the later pages.
                        if (shortcutVm?.getMode() == ClimateMode.Off) {
                            setupCompleteFlag = true
                        } else if (shortcutVm?.getMode() == ClimateMode.Auto) {
                            setupCompleteFlag = true
                        }
                    }
                    if (setupCompleteFlag) {
                        shortcutVm?.setupComplete()
                        dismiss()
                    } else {
                        self.findViewById<ViewPager2>(R.id.vpClimateSetup).setCurrentItem(
                            self.findViewById<ViewPager2>(R.id.vpClimateSetup).currentItem + 1, true
                        )
                    }
                }
            })
            self.findViewById<TextView>(R.id.tvActionPrev).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Same settling guard as Next; Prev is hidden on page 0, so this only steps
                    // back from later pages.
                    if (self.findViewById<ViewPager2>(R.id.vpClimateSetup).scrollState != ViewPager2.SCROLL_STATE_IDLE) return
                    self.findViewById<ViewPager2>(R.id.vpClimateSetup).setCurrentItem(
                        self.findViewById<ViewPager2>(R.id.vpClimateSetup).currentItem - 1, true
                    )
                }
            })
        }
    }

    /**
     * Lets another fragment relabel the Next button; the next onPageSelected overwrites this text.
     */
    fun setForwardNavigation(text: String) {
        self.findViewById<TextView>(R.id.tvActionNext).text = text
    }
}
