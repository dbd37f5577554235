/*
 * Shows the devices of a unit's building as a list and opens a device detail screen when one is
 * tapped. The unit and its list of units come in through the arguments bundle that newInstance
 * builds, and are read lazily. On start, the fragment observes the view model's view state and
 * asks it to fetch devices. Each ApiResult it emits is assigned to an observable property, whose
 * callback calls render to switch the empty-state view between loader, error and device list.
 */
package ai.homebase.installer.ui.unit.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.response.GetBuildingDevicesResponse
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.model.Admin
import ai.homebase.common.model.interface_.ISpace
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.installer.R
import ai.homebase.installer.ui.device.fragment.DeviceInfoFragment
import ai.homebase.installer.ui.unit.adapter.DeviceListAdapter
import ai.homebase.installer.ui.unit.vm.BuildingVM

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_device_list.view.*

import kotlin.properties.Delegates

class DeviceListFragment: BackPressFragment() {

    companion object {
        val TAG: String = DeviceListFragment::class.java.simpleName
        /**
         * Both keys carry the TAG prefix and must match between newInstance and the lazy readers
         * below.
         */
        private val UNIT_KEY = "$TAG:UNIT"
        private val UNIT_LIST_KEY = "$TAG:UNIT_LIST"

        fun newInstance(space: ISpace, unitList:ArrayList<ISpace>): DeviceListFragment {
            val fragment = DeviceListFragment()
            val argument = Bundle()
            argument.putParcelable(UNIT_KEY,space)
            argument.putParcelableArrayList(UNIT_LIST_KEY, unitList)
            fragment.arguments = argument
            return fragment
        }
    }

    /**
     * The non-null assertion throws if the fragment was not created through newInstance.
     */
    private val unit by lazy { arguments!![UNIT_KEY] as ISpace }
    private val unitArray by lazy { arguments!!.getParcelableArrayList<ISpace>(UNIT_LIST_KEY) as ArrayList<ISpace> }

    private val unitVM by lazy { ViewModelProviders.of(this)[BuildingVM::class.java] }
    /**
     * The callback runs only on assignment, so the initial InProgress value renders nothing until
     * the view model emits.
     */
    private var state by Delegates.observable<ApiResult>(ApiResult.InProgress) { _, _, newState ->
        render(newState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        self = inflater.inflate(R.layout.fragment_device_list, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        // Setup the view state monitor.
        val user = ApplicationProxy.getApplication().user
        // With no signed-in user, nothing is observed or fetched and the view stays as inflated.
        if (null != user){
            // Clearing earlier observers first keeps repeated onStart calls from stacking
            // observers that would each call render.
            unitVM.viewState.removeObservers(this)
            unitVM.viewState.observe(this, Observer { newState ->
                state = newState
            })
            unitVM.fetchDevices(unit.spaceBuilding, user.userId)
        }

    }

    override fun updateParentSettings() {
        val user = ApplicationProxy.getApplication().user
        if (null != user){
            (user.typedUser as Admin).getBuildings().find { it.id == unit.spaceBuilding }?.let {
                val map = activity as? ToolbarMap
                // The subtitle joins the unit name and the building name through a format string
                // resource.
                map?.setViewTitle(getString(R.string.select_a_device), String.format(getString(R.string.formatted_str_comma_str), unit.name, it.buildingName) )
            }
        }
    }

    private fun render(viewState: ApiResult) {
        when (viewState) {
            is ApiResult.Success<*> -> {
                val response = viewState.value
                // A success carrying any other payload type is shown as a failure.
                if (response is GetBuildingDevicesResponse){
                    renderSuccess(response)
                }else{
                    renderFailed()
                }
            }
            is ApiResult.Failure -> {
                renderFailed()
            }
            is ApiResult.InProgress ->{
                renderLoading()
            }
        }
    }

    private fun renderLoading() {
        self.emptyState.showLoader()
    }

    private fun renderSuccess(result: GetBuildingDevicesResponse) {
        self.emptyState.hide()
        val toJson = Gson().toJson(result, GetBuildingDevicesResponse::class.java)
        self.rvDevices.layoutManager = LinearLayoutManager(context)
        // A new adapter is set on every success. Tapping a device pushes its detail screen with
        // the same unit and unit list.
        self.rvDevices.adapter = DeviceListAdapter(result.devices) { device ->
            val fragment = DeviceInfoFragment.newInstance(device, unit, unitArray, true)
            val map = activity as? FragmentNavMap
            map?.addFragment(fragment, this, DeviceInfoFragment.TAG)
        }
    }

    private fun renderFailed() {
        self.emptyState.hideLoader(true)
        self.emptyState.show()
    }

}
