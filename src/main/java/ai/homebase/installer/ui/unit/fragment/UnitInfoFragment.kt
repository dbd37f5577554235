/*
 * Shows the devices of one unit: the unit and its sibling list arrive through the fragment
 * arguments, and onStart asks UnitVM for the devices of the unit's hub and observes its view
 * state. render draws each Loading, Success or Failure state into the layout held in self,
 * switching between the device list, a no-devices panel, a hub-required panel and an error panel
 * with retry. Tapping a device or the assign button pushes another fragment through the activity,
 * if it implements FragmentNavMap, passing the same unit and list on. onCreateView must run before
 * onStart or any render, since every view lookup goes through self.
 */
package ai.homebase.installer.ui.unit.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBEmptyState
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.extensions.toBool
import ai.homebase.common.model.Admin
import ai.homebase.common.model.Device
import ai.homebase.common.model.interface_.ISpace
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.installer.R
import ai.homebase.installer.ui.device.fragment.DeviceInfoFragment
import ai.homebase.installer.ui.unit.adapter.DeviceListAdapter
import ai.homebase.installer.ui.unit.vm.BuildingVM
import ai.homebase.installer.ui.unit.vm.UnitVM

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlin.properties.Delegates

class UnitInfoFragment : BackPressFragment() {

    companion object {
        val TAG = UnitInfoFragment::class.java.simpleName
        val UNIT_KEY = "${TAG}:UNIT"
        val UNIT_LIST_KEY = "${TAG}:UNIT_LIST"

        /**
         * Both values are stored as parcelables under keys built from TAG, so the lazy argSpace
         * and unitList can read them back when the fragment is recreated; the list is copied into
         * an ArrayList because putParcelableArrayList takes that type.
         */
        fun newInstance(space: ISpace, unitList: List<ISpace>): UnitInfoFragment {
            val fragment = UnitInfoFragment()
            val args = Bundle()
            args.putParcelable(UNIT_KEY, space)
            args.putParcelableArrayList(UNIT_LIST_KEY, ArrayList(unitList))
            fragment.arguments = args
            return fragment
        }
    }

    private val unitVM by lazy {
        ViewModelProviders.of(this).get(UnitVM::class.java)
    }

    /**
     * Read on first use and asserted non-null, so the fragment must be built through newInstance
     * or this throws.
     */
    private val unitList by lazy {
        arguments!!.getParcelableArrayList<ISpace>(UNIT_LIST_KEY) as ArrayList<ISpace>
    }
    private val argSpace by lazy {
        arguments!!.get(UNIT_KEY) as ISpace
    }
    private val buildingVM by lazy {
        ViewModelProviders.of(this).get(BuildingVM::class.java)
    }

    /**
     * Every assignment, even one that repeats the old state, runs render with the new value
     * through the delegate.
     */
    private var state by Delegates.observable<UnitVM.ViewState>(UnitVM.ViewState.Loading) { _, _, newValue ->
        render(newValue)
    }

    // The unit held by the view model wins over the one passed in the arguments
    private val space: ISpace
        get() {
            return unitVM.unit ?: argSpace
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_room, null)
        // self is the root that every render method searches with findViewById, so it has to be
        // set before onStart starts observing the view model.
        self = view
        return view
    }

    override fun onStart() {
        super.onStart()

        val user = ApplicationProxy.getApplication().user
        user?.let {

            // onStart runs each time the fragment comes back into view; dropping earlier observers
            // first keeps a single observer, otherwise each new state would be drawn once per
            // earlier start.
            unitVM.viewState.removeObservers(this)
            unitVM.viewState.observe(this, Observer<UnitVM.ViewState> {
                render(it)
                state = it
            })
            // The hub id is null when the unit has no hub; whether Success or Failure then comes
            // back, a null hub ends in the hub-required panel.
            unitVM.getUnitDevices(space.spaceHub?.id, user.userId)

            self.findViewById<HBButton>(R.id.buttonAssign)
                .setClickListener(View.OnClickListener {
                    val newFragment = DeviceAssignFragment.newInstance(space, unitList)
                    val tag = DeviceAssignFragment.TAG
                    (activity as? FragmentNavMap)?.addFragment(newFragment, this, tag)
                })
            self.findViewById<SwipeRefreshLayout>(R.id.swipeParent).setOnRefreshListener {
                // The swipe spinner is stopped at once, before the reload starts, so it never
                // waits for the result.
                self.findViewById<SwipeRefreshLayout>(R.id.swipeParent).isRefreshing = false
                unitVM.getUnitDevices(space.spaceHub?.id, user.userId)
            }
        }
    }

    override fun updateParentSettings() {
        val user = ApplicationProxy.getApplication().user
        user?.let {
            // The hard cast throws ClassCastException unless the signed-in user's typedUser is an
            // Admin.
            val admin = user.typedUser as Admin
            // The toolbar changes only when one of the admin's buildings has the id in the unit's
            // spaceBuilding; with no match it is left as it was.
            val building = admin.getBuildings().find {
                it.id == space.spaceBuilding
            }
            building?.let {
                val title = String.format(getString(R.string.formatted_str), space.name)
                (activity as? ToolbarMap)?.setViewTitle(title, building.buildingName)
                (activity as? ToolbarMap)?.setOptionsMenu(0)
                (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
            }
        }
    }


    /**
     * Public so both the state delegate and the LiveData observer can drive it; each branch only
     * sets the views its helper touches.
     */
    fun render(state: UnitVM.ViewState) {
        when (state) {
            is UnitVM.ViewState.Loading -> renderLoading()
            is UnitVM.ViewState.Success -> state.devices.let { itDevices ->
                renderSuccess(itDevices)
            }
            is UnitVM.ViewState.Failure -> renderFailed()
        }
    }

    private fun renderLoading() {
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub)
            .showLoader()
    }

    /**
     * Example: a hub with id 12 whose active flag is true gets a description built from
     * formatted_hub_number_status with 12 and the connected string; an empty devices list then
     * swaps the list for the no-devices panel, otherwise a fresh adapter is set.
     */
    private fun renderSuccess(devices: List<Device>) {
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub).hide()
        self.findViewById<LinearLayout>(R.id.llNoDevices).gone()
        self.findViewById<RecyclerView>(R.id.rvDevices).visible()

        val hub = space.spaceHub
        hub?.let { itHub ->
            val active = if (itHub.active.toBool()) getString(R.string.connected)
            else getString(R.string.disconnected)
            val hubString = String.format(
                getString(R.string.formatted_hub_number_status),
                itHub.id, active
            )
            self.findViewById<TextView>(R.id.tvDescription).text = hubString
            if (devices.isEmpty()) {
                renderNoDevices()
                return
            }
            // A new layout manager and adapter are made on each Success, so the list shows the
            // devices of the latest state; a tap opens DeviceInfoFragment for that device with the
            // same unit and list.
            self.findViewById<RecyclerView>(R.id.rvDevices).layoutManager =
                LinearLayoutManager(context)
            self.findViewById<RecyclerView>(R.id.rvDevices).adapter =
                DeviceListAdapter(devices) {
                    val newFragment = DeviceInfoFragment.newInstance(it, space, unitList)
                    val tag = DeviceInfoFragment.TAG
                    (activity as? FragmentNavMap)?.addFragment(newFragment, this, tag)
                }
            return
        }
        // Reached only when the unit has no hub; the list made visible above is hidden again by
        // renderHubRequired.
        renderHubRequired()
    }

    private fun renderFailed() {
        // A unit without a hub gets the hub-required panel, which has no retry button, instead of
        // the error panel.
        if (space.spaceHub == null) {
            renderHubRequired()
            return
        }
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub)
            .setImageIcon(R.drawable.img_error_circle)
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub)
            .setPrimaryText(getString(R.string.something_went_wrong))
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub).setSecondaryText(
            getString(R.string.there_was_an_issue_retrieving_room_information)
        )
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub).setButtonText(getString(R.string.retry))
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub).hideLoader(true)
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub).showButton()
        // Retry looks the user up again at click time and re-requests the devices only while one
        // is signed in.
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub)
            .setButtonClickListener(View.OnClickListener {
                val user = ApplicationProxy.getApplication().user
                user?.let {
                    unitVM.getUnitDevices(space.spaceHub?.id, user.userId)
                }
            })
    }

    /**
     * The list is made gone here, undoing the visible call renderSuccess made just before.
     */
    private fun renderNoDevices() {
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub).hideImageIcon()
        self.findViewById<TextView>(R.id.tvNoDeviceMessage).text =
            String.format(getString(R.string.formatted_add_a_device_to_str_below), space.name)
        self.findViewById<LinearLayout>(R.id.llNoDevices).visible()
        self.findViewById<RecyclerView>(R.id.rvDevices).gone()
    }

    /**
     * hideButton removes a retry button that an earlier failure render may have shown, since both
     * panels share the emptyStateNoHub view.
     */
    private fun renderHubRequired() {
        self.findViewById<RecyclerView>(R.id.rvDevices).gone()
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub)
            .setImageIcon(R.drawable.img_error_circle)
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub)
            .setPrimaryText(getString(R.string.no_hub_connected))
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub)
            .setSecondaryText(getString(R.string.contact_homebase_support))
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub).hideButton()
        self.findViewById<HBEmptyState>(R.id.emptyStateNoHub).hideLoader(true)
    }
}
