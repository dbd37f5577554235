/*
 * Lists every building of the signed-in admin and opens the settings screen for the building that
 * is tapped. onStart reads the current user and builds a LocationSettingAdapter from the admin's
 * buildings. It routes taps to LocationSettingFragment through the host activity, while
 * updateParentSettings sets the toolbar title and back icon.
 */
package ai.homebase.admin.ui.location.fragment

import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.ui.location.adapter.LocationSettingAdapter
import ai.homebase.common.model.Admin
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LocationSettingListFragment : BackPressFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        self = inflater.inflate(R.layout.fragment_location_setting_list, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        // With no signed-in user the list gets no adapter. The user's typedUser must be an Admin,
        // or the cast throws.
        val user = HomebaseAdmin.app.user ?: return
        val admin = user.typedUser as Admin

        self.apply {
            findViewById<RecyclerView>(R.id.rvPeople).apply {
                layoutManager = LinearLayoutManager(this@LocationSettingListFragment.context)
            }

            findViewById<RecyclerView>(R.id.rvPeople).apply {
                // A new adapter is made on each start, so the list shows the admin's buildings at
                // that moment.
                adapter = LocationSettingAdapter(admin.getBuildings()) {
                    (activity as? FragmentNavMap)?.addFragment(
                        LocationSettingFragment.newInstance(it),
                        this@LocationSettingListFragment,
                        LocationSettingFragment.TAG
                    )
                }
            }
        }
    }

    /**
     * Each toolbar call does nothing if the host activity does not implement ToolbarMap.
     */
    override fun updateParentSettings() {
        (activity as? ToolbarMap)?.setViewTitle(getString(R.string.location_settings))
        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        (activity as? ToolbarMap)?.setOptionsMenu(0)
    }

    companion object {
        val TAG: String = LocationSettingListFragment::class.java.simpleName

        fun newInstance(): LocationSettingListFragment {
            return LocationSettingListFragment()
        }
    }
}
