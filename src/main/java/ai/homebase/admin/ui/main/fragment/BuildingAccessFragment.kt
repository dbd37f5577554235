/*
 * Lists the devices of the admin's current building in a searchable, pull-to-refresh list and
 * opens lock screens when an item is tapped. Each onStart wires the views, subscribes to the
 * activity-scoped BuildingDeviceViewModel, sets the building pill and then calls init on the view
 * model. The view states it emits drive the rendering. Init starts a fetch for the current
 * building, Loading clears the list and shows a loader, and Complete fills the list and the sync
 * banner. Error shows the empty state. Per-device results go to DeviceStateObserver, and the
 * list's scroll position is saved on pause and restored on resume.
 */
package ai.homebase.admin.ui.main.fragment

import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.map.SnackBarMap
import ai.homebase.admin.ui.account.AccountFragmentBuildings
import ai.homebase.admin.ui.main.BuildingDeviceViewModel
import ai.homebase.admin.ui.main.BuildingDevices
import ai.homebase.admin.ui.main.adapter.BuildingDeviceAdapter
import ai.homebase.common.Tools.Logger
import ai.homebase.common.Util.ConstraintAnimationUtil
import ai.homebase.common.Util.KeyboardUtil
import ai.homebase.common.cv.HBEmptyState
import ai.homebase.common.cv.HBPillButton
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.model.Admin
import ai.homebase.common.model.Device
import ai.homebase.common.model.Lock
import ai.homebase.common.services.AdminService
import ai.homebase.common.ui.base.UpdatingFragmentBase
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.iot.lock.fragment.splitscreen.BrivoEngageFragment
import ai.homebase.iot.lock.fragment.splitscreen.SchlageEngageFragment

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class BuildingAccessFragment : UpdatingFragmentBase() {
    /**
     * Layout manager state taken in onPause and handed back in onResume; it is null until the
     * first pause.
     */
    private var rvSaveState: Parcelable? = null

    /**
     * Scoped to the activity, so fragments of the same activity share one instance and its
     * LiveData. If the fragment is detached on first read, lazy caches null for good.
     */
    private val buildingDeviceViewModel: BuildingDeviceViewModel? by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(BuildingDeviceViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Kept in self, which every other method here searches for its views.
        self = inflater.inflate(R.layout.fragment_main_building, null)
        return self
    }

    /**
     * Setup runs on every start, not once per view, so listeners are set again each time.
     * Observers are registered before init() so any state it posts reaches them.
     */
    override fun onStart() {
        super.onStart()
        initViews()
        setupBuildingDeviceViewModel()
        setupFilter()
        buildingDeviceViewModel?.init()
    }

    override fun onPause() {
        super.onPause()
        rvSaveState = self.findViewById<RecyclerView>(R.id.rvDevices).layoutManager?.onSaveInstanceState()
    }

    override fun onResume() {
        super.onResume()
        self.findViewById<RecyclerView>(R.id.rvDevices).layoutManager?.onRestoreInstanceState(rvSaveState)
    }

    /**
     * Refreshes the toolbar each time a pager-style host marks this page visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            updateParentSettings()
        }
    }

    /**
     * The activity must implement ToolbarMap, or the cast throws. Zero is passed for both the icon
     * and the menu.
     */
    override fun updateParentSettings() {
        val activity = activity ?: return
        (activity as ToolbarMap).run {
            setNavigationIcon(0)
            setOptionsMenu(0)
            setViewTitle(getString(R.string.access))
        }
    }

    private fun setupFilter() {
        // Opens the building list through FragmentNavMap; nothing happens if the activity is not a
        // FragmentNavMap.
        self.findViewById<HBPillButton>(R.id.pillFilter).setClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val state = buildingDeviceViewModel?.deviceState
                val fragmentBuildings = AccountFragmentBuildings.newInstance()
                (activity as? FragmentNavMap)?.addFragment(fragmentBuildings, AccountFragmentBuildings.TAG)
            }
        })

        // With no user the pill text is left unchanged. The cast below throws if the typed user is
        // not an Admin.
        val user = HomebaseAdmin.app.user ?: return
        val admin = user.typedUser as Admin
        val building = AdminService.getCurrentBuilding(admin)
        if (building != null) {
            self.findViewById<HBPillButton>(R.id.pillFilter).setText(building.buildingName)
        }
    }

    /**
     * Stops the swipe spinner and empties the list so only the empty-state loader shows progress.
     */
    private fun renderLoading() {
        self.findViewById<SwipeRefreshLayout>(R.id.swipeParent).isRefreshing = false
        (self.findViewById<RecyclerView>(R.id.rvDevices).adapter as? BuildingDeviceAdapter)?.updateDevices(emptyList())
        view!!.findViewById<HBEmptyState>(R.id.hbEmptyStateControls).showLoader()
    }

    private fun renderComplete(devices: BuildingDevices) {
        // The pill names the building these devices are from, also after a switch of building.
        setupFilter()
        // A finished fetch with no devices on either list is shown as the error state.
        if (devices.building.isNullOrEmpty() && devices.unit.isNullOrEmpty()) {
            renderError()
        } else {
            // Building devices come first and unit devices second, with null parts treated as
            // empty. For example, 3 building devices and 2 unit devices give 5 rows, the
            // building's 3 on top.
            setupRV(devices.building.orEmpty() + devices.unit.orEmpty())
            // The banner shows only for a positive count. A count of 2 is formatted into the
            // string resource as "2".
            if (devices.requiresSyncCount > 0) {
                val formattedSyncText = getString(R.string.formatted_num_locks_need_synced).
                    format(devices.requiresSyncCount)
                self.findViewById<TextView>(R.id.tvSyncBanner).text = formattedSyncText
                // The banner's visibility changes through the constraint layout, so the change is
                // animated rather than instant.
                ConstraintAnimationUtil(self.findViewById<ConstraintLayout>(R.id.clParent)).
                    setVisibility(self.findViewById<TextView>(R.id.tvSyncBanner).id, View.VISIBLE).apply()
            } else {
                ConstraintAnimationUtil(self.findViewById<ConstraintLayout>(R.id.clParent)).
                    setVisibility(self.findViewById<TextView>(R.id.tvSyncBanner).id, View.GONE).apply()
            }

            self.findViewById<HBEmptyState>(R.id.hbEmptyStateControls).hide()
        }
    }

    /**
     * Hides the banner and leaves the empty state on screen; its button retries through
     * fetchDevices.
     */
    private fun renderError() {
        self.findViewById<TextView>(R.id.tvSyncBanner).gone()
        self.findViewById<HBEmptyState>(R.id.hbEmptyStateControls).hideLoader(true)
    }

    private fun setupBuildingDeviceViewModel() {
        activity?.run {
            // The view state observer is bound to this fragment's view, which outlives its
            // start/stop cycle. Without the removal, each onStart would add a duplicate. The
            // device state removal also drops any observer another fragment registered on that
            // shared LiveData with the activity as owner.
            buildingDeviceViewModel?.viewState?.removeObservers(this@BuildingAccessFragment.viewLifecycleOwner)
            // Bound to the view lifecycle, so updates stop once the view is destroyed, even if the
            // fragment remains.
            buildingDeviceViewModel?.viewState?.observe(this@BuildingAccessFragment.viewLifecycleOwner, object : Observer<BuildingDeviceViewModel.ViewState> {
                override fun onChanged(state: BuildingDeviceViewModel.ViewState?) {
                    // Every state is logged at error level.
                    Logger.error("New state: $state")
                    when (state) {
                        is BuildingDeviceViewModel.ViewState.Loading -> renderLoading()
                        is BuildingDeviceViewModel.ViewState.Init -> fetchDevices()
                        is BuildingDeviceViewModel.ViewState.Complete -> {
                            renderComplete(state.devices)
                        }
                        is BuildingDeviceViewModel.ViewState.Error -> {
                            renderError()
                        }
                        is BuildingDeviceViewModel.ViewState.DeviceUpdate -> {
                            (self.findViewById<RecyclerView>(R.id.rvDevices).adapter as? BuildingDeviceAdapter)?.updateDevice(state.device)
                        }
                        null -> {}
                    }
                }
            })

            buildingDeviceViewModel?.deviceState?.removeObservers(this)
            // The activity owns this observer, so it keeps opening screens after this fragment's
            // view is gone.
            buildingDeviceViewModel?.deviceState?.observe(this, DeviceStateObserver(this))
        }
    }

    /**
     * Does nothing without a user or a current building, and in that case no new state is posted.
     * The pill is updated along with the request.
     */
    private fun fetchDevices() {
        val user = HomebaseAdmin.app.user ?: return
        val admin = user.typedUser as Admin
        AdminService.getCurrentBuilding(admin)?.let { building ->
            buildingDeviceViewModel?.fetchDevices(building, user)
            self.findViewById<HBPillButton>(R.id.pillFilter).setText(building.buildingName)
        }
    }

    private fun initViews() {
        self.findViewById<HBEmptyState>(R.id.hbEmptyStateControls).setButtonClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                fetchDevices()
            }
        })

        // Submitting only hides the keyboard, because filtering already happens on each text
        // change.
        self.findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                KeyboardUtil.hide(activity)
                return true
            }

            // The adapter gets the whole query text on every keystroke.
            override fun onQueryTextChange(s: String): Boolean {
                (self.findViewById<RecyclerView>(R.id.rvDevices).adapter as? BuildingDeviceAdapter)?.onSearchQueryChange(s)
                return true
            }
        })

        self.findViewById<SwipeRefreshLayout>(R.id.swipeParent).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner is stopped at once, and progress is then left to the view states the
                // fetch produces.
                self.findViewById<SwipeRefreshLayout>(R.id.swipeParent).isRefreshing = false
                fetchDevices()
            }
        })

        // Runs on every onStart, together with the rest of the view setup.
        updateLastDevice()
    }

    /**
     * Needs only the user id and is skipped when no one is signed in.
     */
    private fun updateLastDevice() {
        val user = HomebaseAdmin.app.user
        if (user != null) {
            buildingDeviceViewModel?.fetchUpdateLastDevice(user.userId)
        }
    }

    /**
     * The first call builds the layout manager and adapter, and later calls only hand new data to
     * the existing adapter.
     */
    private fun setupRV(devices: List<Device>) {
        if (self.findViewById<RecyclerView>(R.id.rvDevices).adapter != null) {
            (self.findViewById<RecyclerView>(R.id.rvDevices).adapter as? BuildingDeviceAdapter)?.setDevices(devices)
        } else {
            // Disable change animations on item updates
            self.findViewById<RecyclerView>(R.id.rvDevices).itemAnimator?.changeDuration = 0
            (self.findViewById<RecyclerView>(R.id.rvDevices).itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            self.findViewById<RecyclerView>(R.id.rvDevices).layoutManager = LinearLayoutManager(context)
            // The adapter receives its own ArrayList copy of the combined list.
            self.findViewById<RecyclerView>(R.id.rvDevices).adapter = BuildingDeviceAdapter(ArrayList(devices),
                    object: BuildingDeviceAdapter.ItemSelectedListener {
                        override fun onLockItemSelected(device: Device) {
                            activity?.run {
                                // A lock that needs auth still opens the Brivo screen; the
                                // snackbar only adds a note.
                                if (device is Lock && device.isAuthRequired()) {
                                    (this as SnackBarMap).showSnackBar(this@BuildingAccessFragment.getString(R.string.main_building_devices_setup_message))
                                }
                                val fragment = BrivoEngageFragment.newInstance(device as Lock)
                                (this as FragmentNavMap).startMenuFragment(fragment, BrivoEngageFragment.TAG)
                            }
                        }

                        override fun onSchlageLockItemSelected(device: Device) {
                            activity?.run {
                                // Items that are not a Lock are ignored.
                                val lock = device as? Lock ?: return@run
                                val fragment = SchlageEngageFragment.newInstance(lock, false)
                                (this as FragmentNavMap).startMenuFragment(fragment, SchlageEngageFragment.TAG)
                            }
                        }

                        // The result comes back through deviceState to DeviceStateObserver, which
                        // opens the control screen. The listener is passed through to the view
                        // model.
                        override fun onStartLockControlView(device: Device, completeListener: BuildingDeviceAdapter.CallbackComplete) {
                            val user = HomebaseAdmin.app.user
                            if (user != null) {
                                buildingDeviceViewModel?.fetchDevice(device, user, completeListener)
                            }
                        }
                    }
            )
        }

        // The list is shown on every call, first or later.
        self.findViewById<RecyclerView>(R.id.rvDevices).visible()
    }

    companion object {
        fun newInstance(): Fragment {
            return BuildingAccessFragment()
        }

        val TAG: String = BuildingAccessFragment::class.java.simpleName
    }
}
