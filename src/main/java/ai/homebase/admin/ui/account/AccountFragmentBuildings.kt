/*
 * Shows the signed-in admin's buildings in a list, passing the current building to the adapter,
 * and lets the user switch buildings. Picking one updates the application's current building and
 * asks the activity-scoped BuildingDeviceViewModel to load that building's devices when a user is
 * set. It then pops back through the host activity's FragmentNavMap.
 */
package ai.homebase.admin.ui.account

import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.ui.account.adapter.AccountBuildingAdapter
import ai.homebase.admin.ui.main.BuildingDeviceViewModel
import ai.homebase.common.model.Building
import ai.homebase.common.services.AdminService
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class AccountFragmentBuildings : BackPressFragment(){

    companion object {
        val TAG = AccountFragmentBuildings::class.java.simpleName
        fun newInstance() = AccountFragmentBuildings()
    }

    /**
     * Scoped to the activity, so other fragments of the same activity share this instance and see
     * the devices it fetches. It is null when the fragment is not attached.
     */
    private val buildingDeviceViewModel: BuildingDeviceViewModel? by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(BuildingDeviceViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val fragmentBuildings = inflater.inflate(R.layout.fragment_account_buildings,
            null)
        // self comes from BackPressFragment, and onStart looks up the list through it.
        this.self = fragmentBuildings
        return self
    }

    override fun onStart() {
        super.onStart()
        val admin = HomebaseAdmin.app.admin

        // With no admin or no current building the list is never set up. onStart runs again each
        // time the fragment is started, so the adapter is rebuilt on every start.
        if (admin == null)
            return

        val currentBuilding = AdminService.getCurrentBuilding(admin)

        if (currentBuilding == null)
            return

        val buildings = admin.getBuildings()
        self.findViewById<RecyclerView>(R.id.rvAdminBuildings).layoutManager = LinearLayoutManager(context)
        self.findViewById<RecyclerView>(R.id.rvAdminBuildings).adapter =
            AccountBuildingAdapter(
                buildings,
                currentBuilding,
                object : AccountBuildingAdapter.BuildingSelectListener {
                    override fun onBuildingSelected(building: Building) {
                        // The building is made current before devices are fetched, and the fetch
                        // is skipped when no user is set.
                        HomebaseAdmin.app.updateCurrentBuilding(building.id)
                        var user = HomebaseAdmin.app.user
                        if(user!=null){
                            buildingDeviceViewModel?.fetchDevices(building, user)
                        }
                        // Requires the host activity to implement FragmentNavMap, since this cast
                        // throws for any other activity.
                        activity?.let{ (it as FragmentNavMap).popBackStack() }
                    }
                })
    }

}
