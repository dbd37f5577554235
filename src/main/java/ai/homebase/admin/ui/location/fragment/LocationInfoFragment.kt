/*
 * Shows one building's community or contact resources, loaded through a LocationVM, and lets the
 * user add, edit, reorder or remove entries. newInstance stores the building and resource type in
 * the arguments bundle, and lazy properties read them back. onStart sets up the views and observes
 * the view model. Each emitted state is assigned to the observable state property, whose callback
 * calls render to pick the loading, success or failed display. Tapping a row opens a bottom sheet
 * whose actions change the adapter right away and then ask the view model to save or remove.
 */
package ai.homebase.admin.ui.location.fragment

import ai.homebase.admin.R
import ai.homebase.admin.ui.location.adapter.IResourceAdapter
import ai.homebase.admin.ui.location.adapter.LocationResourceAdapter
import ai.homebase.common.Network.response.BuildingResource
import ai.homebase.common.Network.response.GetBuildingResourcesResponse
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Tools.Logger
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBEmptyState
import ai.homebase.common.cv.HBModalItem
import ai.homebase.common.enums.ResourceType
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.model.Building
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.location.LocationVM
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.ui.mappers.ToolbarMap
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.properties.Delegates

class LocationInfoFragment : BackPressFragment() {

    /**
     * Read on first use. A fragment built without newInstance has no arguments, so the !! and the
     * cast fail here.
     */
    private val resourceType: ResourceType by lazy {
        arguments!!.get(RESOURCE_TYPE_KEY) as ResourceType
    }
    internal val building: Building by lazy {
        arguments!!.get(BUILDING_KEY) as Building
    }
    internal val locationVM: LocationVM by lazy {
        ViewModelProviders.of(this).get(LocationVM::class.java)
    }

    /**
     * The callback runs on every assignment, including one equal to the current value, so each
     * LiveData emission re-renders. The initial Loading value is not rendered, because the
     * callback only runs when the property is set.
     */
    private var state: LocationVM.State by Delegates.observable(initialValue = LocationVM.State.Loading) { _, _, newValue ->
        render(newValue)
    }


    companion object {

        val TAG: String = LocationInfoFragment::class.java.simpleName

        /**
         * Both keys are prefixed with TAG so they don't clash with other entries in the same
         * bundle.
         */
        private val RESOURCE_TYPE_KEY = "$TAG:RESOURCE"
        private val BUILDING_KEY = "$TAG:BUILDING"

        fun newInstance(
            building: Building,
            resourceType: ResourceType
        ): LocationInfoFragment {
            return LocationInfoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(BUILDING_KEY, building)
                    putSerializable(RESOURCE_TYPE_KEY, resourceType)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so no container layout params are applied to the root. The
        // root is kept in self, which every render method searches for its views.
        self = inflater.inflate(R.layout.fragment_location_info, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        self.findViewById<TextView>(R.id.tvBuildingName).text = building.buildingName

        // The resource type decides the add button's label and the empty-state icon. The title and
        // the list to show are chosen separately in updateParentSettings and renderSuccess.
        when (resourceType) {
            ResourceType.Community -> {
                self.findViewById<HBButton>(R.id.buttonAdd).apply {
                    setButtonText(getString(R.string.add_a_resource))
                }

                self.findViewById<HBEmptyState>(R.id.emptyStateLocation).apply {
                    setImageIcon(R.drawable.ic_no_building_resource)
                }
            }
            ResourceType.Contact ->  {
                    self.findViewById<HBButton>(R.id.buttonAdd).apply {
                        setButtonText(getString(R.string.add_contact_information))
                    }

                    self.findViewById<HBEmptyState>(R.id.emptyStateLocation).apply {
                        setImageIcon(R.drawable.ic_no_contact_resource)
                    }


            }
        }

        // view is non-null here because onStart runs after onCreateView has returned a view. The
        // button opens the configure screen with no resource, unlike the edit action in
        // setupDialogMenu.
        view!!.findViewById<HBButton>(R.id.buttonAdd).setClickListener {
            val fragment = LocationResourceConfigureFragment.newInstance(building, resourceType)
            (activity as? FragmentNavMap)?.addFragment(
                fragment,
                this,
                LocationResourceConfigureFragment.TAG
            )
        }

        // onStart can run many times for the same fragment. Removing first stops each run from
        // adding another observer, which would render every state twice or more.
        locationVM.viewState.removeObservers(this)
        locationVM.viewState.observe(this, Observer {
            state = it
        })

        // A fragment that already shows a loaded list skips the fetch when it starts again.
        // Reloading after a pushed screen closes is handled by onPopRefresh.
        if (state !is LocationVM.State.Success) {
            locationVM.getResources(building.id)
        }
    }


    /**
     * Just worry about doing the refresh
     */
    override fun onPopRefresh() {
        super.onPopRefresh()
        // Fetches whatever the current state is, so changes made on the configure screen show up
        // when it pops.
        locationVM.getResources(building.id)
    }

    override fun updateParentSettings() {

        // Any type other than Community gets the contact-information title.
        if (resourceType == ResourceType.Community) {
            (activity as? ToolbarMap)?.setViewTitle(getString(R.string.resources))
        } else {
            (activity as? ToolbarMap)?.setViewTitle(getString(R.string.contact_information))
        }

        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        (activity as? ToolbarMap)?.setOptionsMenu(0)
    }

    //region Rendering

    internal fun render(state: LocationVM.State) {
        when (state) {
            is LocationVM.State.Loading -> renderLoading()
            is LocationVM.State.Success -> renderSuccess(state.resources)
            is LocationVM.State.Failed -> renderFailed()
        }
    }

    private fun renderLoading() {
        self.findViewById<HBEmptyState>(R.id.emptyStateLocation).showLoader()
    }

    private fun renderSuccess(body: GetBuildingResourcesResponse) {
        // Contact reads contactResources, which may be null. Every other type reads
        // communityResources, copied into a mutable list for the adapter.
        if (resourceType == ResourceType.Contact) {
            renderContact(body.contactResources)
        } else {
            renderBuilding(body.communityResources.toMutableList())
        }
    }

    private fun renderContact(contactResources: List<BuildingResource>?) {
        // Null and empty are treated alike: the empty state stops its loader and the list is
        // hidden.
        if (contactResources.isNullOrEmpty()) {
            self.findViewById<HBEmptyState>(R.id.emptyStateLocation).hideLoader(true)
            self.findViewById<RecyclerView>(R.id.rvResources).gone()
        } else {
            self.findViewById<HBEmptyState>(R.id.emptyStateLocation).hide()

            // Each successful render builds a new layout manager and adapter. Row positions
            // captured by an earlier adapter's callbacks don't carry over.
            self.findViewById<RecyclerView>(R.id.rvResources).layoutManager = LinearLayoutManager(context)
            // The adapter reports the tapped resource and its index. setupDialogMenu uses the
            // index for moves and removal.
            self.findViewById<RecyclerView>(R.id.rvResources).adapter =
                LocationResourceAdapter(contactResources) { resource, i ->
                    setupDialogMenu(i, resource)
                }
        }
    }

    private fun renderBuilding(
        buildingResource: MutableList<BuildingResource>?
    ) {
        if (buildingResource.isNullOrEmpty()) {
            self.findViewById<HBEmptyState>(R.id.emptyStateLocation).hideLoader(true)
            self.findViewById<RecyclerView>(R.id.rvResources).gone()
        } else {
            self.findViewById<HBEmptyState>(R.id.emptyStateLocation).hide()

            self.findViewById<RecyclerView>(R.id.rvResources).layoutManager = LinearLayoutManager(context)
            self.findViewById<RecyclerView>(R.id.rvResources).adapter =
                LocationResourceAdapter(buildingResource) { resource, i ->
                    setupDialogMenu(i, resource)
                }
        }
    }

    /**
     * Only the loader is stopped. Whatever list was shown before stays as it was.
     */
    private fun renderFailed() {
        self.findViewById<HBEmptyState>(R.id.emptyStateLocation).hideLoader(true)
    }

    //endregion



    private fun setupDialogMenu(
        position: Int,
        buildingResource: BuildingResource
    ) {
        val title = buildingResource.title
        // Needs an attached fragment, since context!! fails otherwise.
        val dialog = BottomSheetDialog(context!!, R.style.SheetDialog)
        val view = LayoutInflater.from(context).inflate(R.layout.menu_bottom_location_info, null)
        dialog.setContentView(view)

        view.findViewById<HBModalItem>(R.id.itemHeader).setText(title)

        // Passing the existing resource opens the configure screen on that entry, not a blank one.
        view.findViewById<HBModalItem>(R.id.itemEdit).setOnClickListener {
            val fragment = LocationResourceConfigureFragment.newInstance(
                building,
                resourceType,
                buildingResource
            )
            (activity as? FragmentNavMap)?.addFragment(
                fragment,
                this@LocationInfoFragment,
                LocationResourceConfigureFragment.TAG
            )
            dialog.dismiss()
        }

        view.findViewById<HBModalItem>(R.id.itemMoveUp).setOnClickListener {

            // The adapter is looked up when tapped. If it isn't an IResourceAdapter, every step
            // below is skipped.
            val adapter = self.findViewById<RecyclerView>(R.id.rvResources).adapter as? IResourceAdapter
            // The row moves locally before anything is saved. The whole list is then sent, so its
            // order is the priority. For example, [A, B, C] with position 2 moved up sends [A, C,
            // B].
            adapter?.moveItemUp(position)


            // The result callback runs after the request finishes. By then the sheet has already
            // been dismissed below.
            adapter?.getItems()?.let { items ->
                locationVM.updateResourcePriority(building, items) { result ->
                    // Tell the user and move the item back when the new order was not saved
                    if (result == ApiResult.Failure) {
                        (activity as? SnackBarMap.topBanner)?.displayTopBanner(
                            getString(R.string.location_resource_change_priority_error),
                            true
                        )
                        adapter?.moveItemUp(position)
                    }
                }
            }

            // Dismissed straight away, without waiting for the save result.
            dialog.dismiss()
        }

        view.findViewById<HBModalItem>(R.id.itemMoveDown).setOnClickListener {

            val adapter = self.findViewById<RecyclerView>(R.id.rvResources).adapter as? IResourceAdapter

            // Same flow as move up: change the adapter, send the full reordered list, and show a
            // banner if the save fails.
            adapter?.moveItemDown(position)

            adapter?.getItems()?.let { items ->
                locationVM.updateResourcePriority(building, items) { result ->
                    if (result == ApiResult.Failure) {
                        (activity as? SnackBarMap.topBanner)?.displayTopBanner(
                            getString(R.string.location_resource_change_priority_error),
                            true
                        )
                        adapter?.moveItemDown(position)
                    }
                }
            }

            dialog.dismiss()
        }

        view.findViewById<HBModalItem>(R.id.itemRemove).setOnClickListener {
            // Removal needs confirmation. Both answers close the bottom sheet along with the
            // alert.
            AlertDialog.Builder(context)
                .setMessage(getString(R.string.are_you_sure_you_want_to_remove_this_item))
                .setPositiveButton(R.string.yes) { _, _ ->
                    locationVM.removeResource(buildingResource)
                    // The row is dropped from the adapter right after asking the view model to
                    // remove it, without waiting for an outcome.
                    val adapter = self.findViewById<RecyclerView>(R.id.rvResources).adapter as? IResourceAdapter
                    adapter?.removeItem(position)
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    dialog.dismiss()
                }
                .show()
        }

        view.findViewById<HBButton>(R.id.bCancel).setClickListener {
            dialog.dismiss()
        }

        // Every listener is attached before the sheet is shown.
        dialog.show()
    }

}
