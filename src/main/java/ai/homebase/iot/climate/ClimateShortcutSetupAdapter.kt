/*
 * Supplies the pages of the climate shortcut setup pager, choosing the step fragments once from
 * the device type when the adapter is built. Page count and page lookup both read that fixed list,
 * so the pager shows exactly as many steps as the device was given.
 */
package ai.homebase.iot.climate

import ai.homebase.common.Tools.Logger
import ai.homebase.common.model.AirConditioner
import ai.homebase.common.model.Device
import ai.homebase.common.model.Thermostat
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.iot.climate.fragment.ShortcutSetupStep1
import ai.homebase.iot.climate.fragment.ShortcutSetupStep2
import ai.homebase.iot.climate.fragment.ShortcutSetupStep3
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import java.util.ArrayList

class ClimateShortcutSetupAdapter(
    fragment: Fragment,
    device: Device
) : FragmentStateAdapter(fragment) {
    private val fragments: ArrayList<BackPressFragment> = arrayListOf()

    /**
     * Thermostats get steps 1 and 2, and air conditioners get steps 1 to 3. Any other device is
     * only logged, which leaves the list empty and the pager with no pages.
     */
    init {
        when (device) {
            is Thermostat -> {
                fragments.add(ShortcutSetupStep1.newInstance())
                fragments.add(ShortcutSetupStep2.newInstance())
            }
            is AirConditioner -> {
                fragments.add(ShortcutSetupStep1.newInstance())
                fragments.add(ShortcutSetupStep2.newInstance())
                fragments.add(ShortcutSetupStep3.newInstance())
            }
            else -> {
                Logger.debug("Invalid device type")
            }
        }
    }

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment {
        if (position < 0) fragments[0]
        if (position > itemCount) fragments[itemCount - 1]
        return fragments[position]
    }
}
