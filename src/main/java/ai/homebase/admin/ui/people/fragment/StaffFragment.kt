/*
 * Shows the staff list inside a parent fragment, using two view models scoped to that parent:
 * StaffVM supplies the load result and PeopleVM holds the search query and selected building ids
 * shared with sibling screens. Each result assigned to state is rendered at once. A result shows
 * the loader, installs an empty list, or installs an adapter with the staff. onStart registers all
 * listeners and observers again, then asks for staff unless a successful result is already held.
 * Changes to the query or to the buildings are pushed into whichever adapter is installed at that
 * moment, and a new adapter copies the current filters when it is created.
 */
package ai.homebase.admin.ui.people.fragment

import ai.homebase.admin.R
import ai.homebase.admin.ui.people.PeopleVM
import ai.homebase.admin.ui.people.StaffVM
import ai.homebase.admin.ui.people.adapter.RVPeopleAdapter
import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Util.KeyboardUtil
import ai.homebase.common.cv.HBEmptyState
import ai.homebase.common.cv.HBPillButton
import ai.homebase.common.model.Admin
import ai.homebase.common.model.ISimpleUser
import ai.homebase.common.ui.base.UpdatingFragmentBase
import ai.homebase.common.ui.mappers.FragmentNavMap

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.Delegates

class StaffFragment : UpdatingFragmentBase() {

    companion object {
        val TAG: String = StaffFragment::class.java.simpleName
        fun newInstance(): StaffFragment {
            return StaffFragment()
        }
    }

    /**
     * Resolved on first access from the parent fragment's store, so siblings under the same parent
     * get the same instance; if there is no parent at that moment, lazy caches null and every
     * later call through this property is skipped.
     */
    private val staffVm: StaffVM? by lazy {
        parentFragment?.let {
            ViewModelProviders.of(it).get(StaffVM::class.java)
        }
    }

    private val peopleVm: PeopleVM? by lazy {
        parentFragment?.let {
            ViewModelProviders.of(it).get(PeopleVM::class.java)
        }
    }

    /**
     * Every assignment calls render on the new value, even when it equals the old one; the initial
     * InProgress is never rendered, because the observer fires only on assignment.
     */
    private var state: ApiResult by Delegates.observable<ApiResult>(ApiResult.InProgress) { _, _, newState ->
        newState.render()
    }

    /**
     * The cast to List<ISimpleUser> checks only that the value is a List, not what its elements
     * are; a Success whose value is not a List renders nothing.
     */
    fun ApiResult.render() = when (this) {
        is ApiResult.InProgress -> {
            renderInProgress()
        }
        is ApiResult.Failure -> {
            renderFailure()
        }
        is ApiResult.Success<*> -> {
            when (val data = value) {
                is List<*> -> {
                    (data as? List<ISimpleUser>)?.let {
                        renderSuccess(it)
                    }
                }
                else -> null
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        self = inflater.inflate(R.layout.fragment_people_item, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        // Removing first keeps repeated onStart calls from stacking a second observer on the same
        // owner.
        staffVm?.viewState?.removeObservers(this@StaffFragment)
        staffVm?.viewState?.observe(this@StaffFragment, androidx.lifecycle.Observer() {
            state = it
        })

        requireView().findViewById<HBPillButton>(R.id.pillFilter).setClickListener {

            // Opens the filter screen with the current building ids, or an empty list if none are
            // set; if the activity is not a FragmentNavMap, the click does nothing.
            val fragment = CommunityFilterFragment.newInstance(peopleVm?.buildingIds?.value?: listOf())
            (activity as? FragmentNavMap)?.addFragment(
                fragment,
                parentFragment,
                CommunityFilterFragment.TAG
            )
        }

        self.findViewById<SearchView>(R.id.searchView)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    KeyboardUtil.hide(activity)
                    return true
                }

                // Each keystroke is written to PeopleVM, and the filterQuery observer below
                // applies it; returning false leaves SearchView's default handling in place.
                override fun onQueryTextChange(newText: String?): Boolean {
                    synchronized(this) {
                        peopleVm?.setFilterQuery(newText)
                    }
                    return false
                }
            })

        // Style the SearchView's inner text field
        context?.let {
            (requireView().findViewById<SearchView>(R.id.searchView)
                .findViewById<View>(R.id.search_src_text) as EditText)
                .run {
                    typeface = ResourcesCompat.getFont(
                        it, R.font.nunito_regular)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX,  this@StaffFragment.resources.getDimension(R.dimen.text_size_14sp))
                }
        }

        // Observers are tied to this fragment's lifecycle and replaced on each start. Each update
        // looks up the current adapter, so filters reach whichever adapter the last render installed.
        parentFragment?.let { peopleFragmentBase ->
            peopleVm?.filterQuery?.removeObservers(this@StaffFragment)
            peopleVm?.filterQuery?.observe(this@StaffFragment,  androidx.lifecycle.Observer {
                val query = it ?: ""
                self.findViewById<SearchView>(R.id.searchView).let { searchView ->
                    if (searchView.query.toString() != query)
                        searchView.setQuery(query, false)
                }

                self.findViewById<RecyclerView>(R.id.rvPeople).let { rvPeople ->
                    (rvPeople.adapter as? RVPeopleAdapter)?.apply {
                        setTextFilter(query)
                    }
                }
            })

            peopleVm?.buildingIds?.removeObservers(this@StaffFragment)
            peopleVm?.buildingIds?.observe(this@StaffFragment, androidx.lifecycle.Observer  {
                val list = it ?: listOf()
                val user = ApplicationProxy.application.user
                val admin = user?.typedUser as? Admin
                val buildings = admin?.getBuildings() ?: listOf()
                // Picks the pill label. With one id selected, that building's name is shown, and
                // first throws if the id is not among the admin's buildings. With 2 of 5 buildings
                // selected, the formatted count of 2 is shown. An empty list, or one at least as
                // long as the building list, shows the all-communities text.
                val buildingName =
                    if (list.size == 1) {
                        val selectedBuildingId = list.first()
                        buildings.first {
                            it.id == selectedBuildingId
                        }.buildingName
                    } else {
                        if (list.size < buildings.size && list.isNotEmpty()) {
                            String.format(
                                getString(R.string.formatted_num_communities),
                                list.size
                            )
                        } else {
                            getString(R.string.all_communities)
                        }
                    }
                requireView().findViewById<HBPillButton>(R.id.pillFilter)
                    .setText(buildingName)
                self.findViewById<RecyclerView>(R.id.rvPeople).let { rvPeople ->
                    (rvPeople.adapter as? RVPeopleAdapter)?.apply {
                        setBuildingFilter(list)
                    }
                }
            })
        }
        // A fragment that returns with a loaded list does not fetch again; after a failure or
        // while still in progress, getStaff is called again.
        if (state !is ApiResult.Success<*>) {
            staffVm?.getStaff()
        }
    }

    private fun renderInProgress() {
        // Keeps the current adapter and scrolls it back to the top behind the loader.
        self.findViewById<HBEmptyState>(R.id.emptyState).showLoader()
        self.findViewById<RecyclerView>(R.id.rvPeople).let { rvPeople ->
            rvPeople.layoutManager?.scrollToPosition(0)
        }
    }

    /**
     * Installs an empty staff adapter and hides the loader; no error text is shown here.
     */
    private fun renderFailure() {
        self.findViewById<RecyclerView>(R.id.rvPeople).let { rvPeople ->
            rvPeople.layoutManager =
                LinearLayoutManager(context)
            rvPeople.adapter = RVPeopleAdapter(
                listOf(),
                RVPeopleAdapter.PeopleType.Staff
            )
        }
        self.findViewById<HBEmptyState>(R.id.emptyState).hide()
    }

    private fun renderSuccess(staff: List<ISimpleUser>) {
        self.findViewById<RecyclerView>(R.id.rvPeople).let { rvPeople ->
            rvPeople.layoutManager =
                LinearLayoutManager(context)
            // Tapping a row opens that user's details on top of the parent fragment through the
            // activity's navigation.
            rvPeople.adapter = RVPeopleAdapter(
                staff,
                RVPeopleAdapter.PeopleType.Staff
            ) { user ->
                val fragment = StaffInformationFragment.newInstance(user)
                (activity as? FragmentNavMap)?.addFragment(
                    fragment,
                    parentFragment,
                    StaffInformationFragment.TAG
                )
            }.apply {
                // Copies the search text and building ids into the new adapter, so filters chosen
                // while loading still apply, since the observers only reach the adapter that was
                // installed when they fired.
                setTextFilter(self.findViewById<SearchView>(R.id.searchView).query.toString())
                setBuildingFilter(peopleVm?.buildingIds?.value ?: emptyList())
            }
        }

        // The loader is hidden through the base class's delayAction rather than at once, after the
        // list has been installed.
        delayAction {
            self.findViewById<HBEmptyState>(R.id.emptyState).hide()
        }
    }
}
