/*
 * Shows the current building's units and spaces as a searchable list and opens a detail screen for
 * the tapped entry. setup drives everything: it reads the signed-in admin and their current
 * building, wires pull-to-refresh and the building pill, then asks UCGetUnits for the building's
 * units. The callback sends each ApiResult to renderInProgress, renderFailure or renderSuccess.
 * setup runs again on every onStart, refresh and onPopRefresh, so each pass re-registers listeners
 * and renderSuccess builds a fresh adapter.
 */
package ai.homebase.installer.ui.unit.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Util.KeyboardUtil
import ai.homebase.common.cv.HBEmptyState
import ai.homebase.common.cv.HBPillButton
import ai.homebase.common.model.Admin
import ai.homebase.common.model.interface_.ISpace
import ai.homebase.common.services.AdminService
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.installer.R
import ai.homebase.installer.network.response.GetBuildingUnitsResponse
import ai.homebase.installer.ui.nav.InstallerNav
import ai.homebase.installer.ui.unit.adapter.UnitListAdapter
import ai.homebase.installer.usecase.UCGetUnits
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class UnitListFragment : BackPressFragment() {

    companion object {
        val TAG: String = UnitListFragment::class.java.simpleName

        fun newInstance() : UnitListFragment {
            return UnitListFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent and kept in self, which every other method here reads its
        // views from.
        self = inflater.inflate(R.layout.fragment_room_list, null)
        return self
    }

    override fun onStart() {
        super.onStart()

        // Running setup in onStart, not onCreateView, reloads the list each time the fragment
        // becomes visible again.
        setup()
    }

    private fun setup(){

        self.findViewById<SwipeRefreshLayout>(R.id.swipeParent).setOnRefreshListener {
            // The swipe spinner is turned off at once; loading is shown by the empty-state loader
            // that renderInProgress displays.
            self.findViewById<SwipeRefreshLayout>(R.id.swipeParent).isRefreshing = false
            setup()
        }

        val user = ApplicationProxy.getApplication().user
        // Only an Admin user proceeds; any other or missing user leaves the screen untouched and
        // sends no request.
        val admin = user?.typedUser as? Admin

        if (admin != null) {
            val building = AdminService.getCurrentBuilding(admin)

            if (building != null) {

                self.findViewById<HBPillButton>(R.id.pillFilter).setText(building.buildingName)
                self.findViewById<HBPillButton>(R.id.pillFilter).setClickListener {
                    val activity = activity as? InstallerNav
                    activity?.onBuildingSwitcher()
                    // Clearing the query with submit set to true resets the filter, so the next
                    // building's list does not open pre-filtered.
                    self.findViewById<SearchView>(R.id.searchView).setQuery("", true)
                }

                // The callback can fire more than once, first with InProgress and then with the
                // result.
                UCGetUnits.getBuildingUnits(building.id, admin.id) { status ->
                    when (status) {
                        is ApiResult.InProgress ->
                            renderInProgress()
                        is ApiResult.Failure ->
                            renderFailure()
                        is ApiResult.Success<*> -> {
                            // Units and spaces are merged, units first; 3 units and 2 spaces give
                            // 5 rows. A payload of any other type is ignored.
                            val payload = status.value
                            when (payload) {
                                is GetBuildingUnitsResponse ->
                                    renderSuccess(payload.units + payload.spaces)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun renderInProgress() {
        self.findViewById<HBEmptyState>(R.id.emptyState).showLoader()
        // Scrolling to the top makes a reloaded list start at its first row.
        self.findViewById<RecyclerView>(R.id.rvRooms).layoutManager?.scrollToPosition(0)
    }

    private fun renderFailure() {
        self.findViewById<HBEmptyState>(R.id.emptyState).hideLoader(true)
    }

    private fun renderSuccess(units : List<ISpace>?) {
        // A null list is treated like a failed request.
        if (units != null) {
            val user = ApplicationProxy.getApplication().user
            val admin = user?.typedUser as? Admin

            // The admin and building are read again; if either is gone, nothing changes and the
            // loader stays up.
            if (admin != null) {
                val building = AdminService.getCurrentBuilding(admin)

                if (building != null) {
                    self.findViewById<HBEmptyState>(R.id.emptyState).hide()
                    self.findViewById<RecyclerView>(R.id.rvRooms).layoutManager =
                        LinearLayoutManager(context)
                    self.findViewById<RecyclerView>(R.id.rvRooms).adapter = UnitListAdapter(
                        building, units
                    ) {
                        // The tap handler gets the tapped item and the whole merged list; if the
                        // activity is not a FragmentNavMap, the tap does nothing.
                        val unitInfoFrag = UnitInfoFragment.newInstance(it, units)
                        (activity as? FragmentNavMap)?.addFragment(
                            unitInfoFrag, this, UnitInfoFragment.TAG
                        )
                    }.also {
                        // Applying the current query keeps earlier search text in effect after a
                        // refresh or reload.
                        it.applyFilter(
                            self.findViewById<SearchView>(R.id.searchView).query?.toString() ?: ""
                        )
                    }
                    // Each keystroke looks up the adapter in use at that moment, so filtering
                    // follows whichever adapter the last load set.
                    self.findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(
                        object : SearchView.OnQueryTextListener {
                            override fun onQueryTextSubmit(p0: String?): Boolean {
                                // Submitting only hides the keyboard; the filter was already
                                // applied in onQueryTextChange.
                                activity?.let { KeyboardUtil.hide(it) }
                                return true
                            }

                            override fun onQueryTextChange(p0: String?): Boolean {
                                (self.findViewById<RecyclerView>(R.id.rvRooms).adapter as? UnitListAdapter)?.applyFilter(
                                        p0 ?: ""
                                )
                                return true
                            }
                        })
                }
            }

        } else {
            renderFailure()
        }
    }

    override fun onPopRefresh() {
        super.onPopRefresh()
        // Reloads the list when the user comes back to this screen.
        setup()
    }

    /**
     * Sets the toolbar title, sets the options menu to 0 and sets a back navigation icon.
     */
    override fun updateParentSettings() {
        (activity as? ToolbarMap)?.setViewTitle(
            getString(
                R.string.select_a_room
            )
        )
        (activity as? ToolbarMap)?.setOptionsMenu(0)
        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
    }
}
