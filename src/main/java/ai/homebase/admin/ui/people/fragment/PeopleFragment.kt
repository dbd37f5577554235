/*
 * Hosts a residents, staff and archived tab layout bound to a ViewPager2 driven by
 * VPPeopleAdapter. Tab taps move the pager, and page swipes select the matching tab. Setup runs on
 * every onStart, but tabs and adapter are created only once per view. The page callback is
 * registered in onStart and removed in onStop, so it is registered once at a time. Other screens
 * call refresh to make the adapter update the residents page.
 */
package ai.homebase.admin.ui.people.fragment

import ai.homebase.admin.R
import ai.homebase.admin.ui.people.PeopleVM
import ai.homebase.admin.ui.people.adapter.VPPeopleAdapter
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.ToolbarMap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout

class PeopleFragment : BackPressFragment() {

    companion object {
        val TAG = PeopleFragment::class.java.simpleName

        fun newInstance() = PeopleFragment()
    }

    val peopleVm: PeopleVM by lazy {
        ViewModelProviders.of(this@PeopleFragment).get(PeopleVM::class.java)
    }

    /**
     * Pager-to-tab direction; selecting a tab that is already selected only reaches
     * onTabReselected, which does nothing, so the two listeners do not loop.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            self.findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        self = inflater.inflate(R.layout.fragment_people, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        // Tabs are built before the pager, so a page selected during pager setup has a tab to
        // select.
        setupTabLayout()
        setupViewPager()
    }

    override fun onStop() {
        super.onStop()
        // Paired with the registration in setupViewPager; without this, every restart would add
        // the same callback again.
        self.findViewById<ViewPager2>(R.id.vpPeople)
            .unregisterOnPageChangeCallback(pageChangeListener)
    }

    override fun updateParentSettings() {
        super.updateParentSettings()
        (activity as? ToolbarMap)?.setViewTitle(this@PeopleFragment.getString(R.string.people))
        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        (activity as? ToolbarMap)?.setOptionsMenu(0)
    }

    /**
     * Does nothing unless the pager's adapter is a VPPeopleAdapter; called after a resident is
     * saved on the edit screen.
     */
    fun refresh() {
        (self.findViewById<ViewPager2>(R.id.vpPeople).adapter as? VPPeopleAdapter)?.updateResidentFragment()
    }

    private fun setupViewPager() {
        // A non-null adapter means this view was already set up, so only the callback removed in
        // onStop is restored.
        if (self.findViewById<ViewPager2>(R.id.vpPeople).adapter != null) {
            // the callback is removed in onStop, so it has to be added again
            self.findViewById<ViewPager2>(R.id.vpPeople)
                .registerOnPageChangeCallback(pageChangeListener)
            return
        }
        self.findViewById<ViewPager2>(R.id.vpPeople).adapter =
            VPPeopleAdapter(this@PeopleFragment)
        self.findViewById<ViewPager2>(R.id.vpPeople)
            .registerOnPageChangeCallback(pageChangeListener)
        // With only three pages, a limit of 3 keeps every page alive while the others are shown.
        self.findViewById<ViewPager2>(R.id.vpPeople).offscreenPageLimit = 3
    }

    private fun setupTabLayout() {
        // Existing tabs mean this view already has its tabs and listener, so returning early
        // avoids duplicates on restart.
        if (self.findViewById<TabLayout>(R.id.tabLayout).tabCount > 0) return
        // The tab order gives the positions, residents at 0, staff at 1 and archived at 2, which
        // both listeners map directly to pager pages.
        self.findViewById<TabLayout>(R.id.tabLayout)
            .addTab(self.findViewById<TabLayout>(R.id.tabLayout).newTab().also { tab ->
                tab.setText(R.string.residents)
            })
        self.findViewById<TabLayout>(R.id.tabLayout)
            .addTab(self.findViewById<TabLayout>(R.id.tabLayout).newTab()
                .also { tab ->
                    tab.setText(R.string.staff)
                })
        self.findViewById<TabLayout>(R.id.tabLayout)
            .addTab(self.findViewById<TabLayout>(R.id.tabLayout).newTab().also { tab ->
                tab.setText(R.string.archived)
            })
        self.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Tab-to-pager direction, using the tab position directly as the page index.
            override fun onTabSelected(tab: TabLayout.Tab) {
                self.findViewById<ViewPager2>(R.id.vpPeople)
                    .setCurrentItem(tab.position)
            }

        })
    }
}
