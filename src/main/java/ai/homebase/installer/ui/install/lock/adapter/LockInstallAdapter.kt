/*
 * Supplies a three-step pager with fragments built once, in fixed order, when the adapter is
 * constructed, and passes hubId only to the third step. getItemCount and createFragment give the
 * pager these same instances, and getFragment lets callers reach a step by index.
 */
package ai.homebase.installer.ui.install.lock.adapter

import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.installer.ui.install.lock.fragment.TelmetiaInstallStep1Fragment
import ai.homebase.installer.ui.install.lock.fragment.TelmetiaInstallStep2Fragment
import ai.homebase.installer.ui.install.lock.fragment.TelmetiaInstallStep3Fragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class LockInstallAdapter(
    parent: Fragment,
    private val hubId: Int
) : FragmentStateAdapter(parent) {

    private val fragments = arrayListOf<BackPressFragment>(
        TelmetiaInstallStep1Fragment.newInstance(),
        TelmetiaInstallStep2Fragment.newInstance(),
        TelmetiaInstallStep3Fragment.newInstance(hubId),
    )

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment {
        if (position < 0) fragments[0]
        else if (position > itemCount) fragments[2]
        return fragments[position]
    }

    /**
     * Indexes the list directly, so a position outside 0..2 throws.
     */
    fun getFragment(position: Int) = fragments[position]
}
