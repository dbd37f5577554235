/*
 * Supplies the three pages of a fragment state pager and keeps each page's fragment in a
 * position-keyed cache so the same instance can be reused and told to refresh. getItem fills the
 * cache lazily, updateItem pushes a refresh into a cached page, and getItemPosition makes the
 * pager rebuild its pages on every data-set change.
 */
package ai.homebase.admin.ui.main.adapter

import ai.homebase.admin.ui.main.fragment.BuildingAccessFragment
import ai.homebase.admin.ui.main.fragment.MoreFragment
import ai.homebase.admin.ui.main.notification.NotificationFragment
import ai.homebase.common.ui.base.UpdatingFragmentBase
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

/**
 * Adapter for the main view pager.
 *
 */
class MainFragmentViewPager(fm : FragmentManager) : FragmentStatePagerAdapter(fm){

    /**
     * Fragments created by getItem, keyed by page position; a position has an entry only after the
     * pager has requested it.
     */
    private val registeredFragments = SparseArray<UpdatingFragmentBase>()

    override fun getItem(position: Int): Fragment {
        var fragment = registeredFragments.get(position, null)
        if (fragment != null) {
            return fragment as Fragment
        }
        fragment = when(position){
            0 -> NotificationFragment.newInstance()
            1 -> BuildingAccessFragment.newInstance()
            else -> MoreFragment.newInstance()
        } as UpdatingFragmentBase
        registeredFragments.put(position, fragment)
        return fragment as Fragment
    }

    /**
     * Does nothing for a position getItem has not created yet; an IllegalStateException from
     * either refresh call is swallowed.
     */
    fun updateItem(position: Int) {
        try {
            val fragmentPage = registeredFragments.get(position, null)
            fragmentPage?.let {
                it.update()
                it.updateParentSettings()
            }
        } catch (e: IllegalStateException) {
            // ignored
        }

    }

    override fun getCount(): Int = 3

    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
