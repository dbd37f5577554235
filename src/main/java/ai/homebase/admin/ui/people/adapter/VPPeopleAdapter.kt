/*
 * Supplies the three People tabs to a ViewPager2 from a fixed list of fragments built with the
 * adapter, and lets the host refresh the residents tab.
 */
package ai.homebase.admin.ui.people.adapter

import ai.homebase.admin.ui.people.fragment.ArchivedFragment
import ai.homebase.admin.ui.people.fragment.ResidentFragment
import ai.homebase.admin.ui.people.fragment.StaffFragment
import ai.homebase.common.ui.base.BackPressFragment
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class VPPeopleAdapter(fragment: Fragment): FragmentStateAdapter(fragment) {

    /**
     * Fragments are created once per adapter. Position 0 holds residents, position 1 staff and
     * position 2 archived staff; updateResidentFragment relies on this order.
     */
    private val fragments = arrayListOf<BackPressFragment>(
        ResidentFragment.newInstance(),
        StaffFragment.newInstance(),
        ArchivedFragment.newInstance()
    )

    override fun createFragment(position: Int): Fragment {
        if (position < 0) {
            fragments[0]
        } else if (position > itemCount) {
            fragments[itemCount - 1]
        }
        // Returns the prebuilt fragment at position, so valid positions run from 0 to 2.
        return fragments[position]
    }

    override fun getItemCount(): Int = fragments.size

    fun updateResidentFragment() {
        // as? yields null if slot 0 is not a ResidentFragment, and then nothing is refreshed.
        val frag = fragments[0] as? ResidentFragment
        frag?.refresh()
    }
}
