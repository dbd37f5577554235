/*
 * Shows the list of residents inside a parent fragment: ResidentVM loads them, and each result is
 * rendered as a loader, an empty list or a filled RecyclerView. The search text and the building
 * filter are kept in the parent's PeopleVM, so they are shared state. This fragment writes query
 * changes into that view model and observes both values to update the search box, the pill label
 * and the adapter's filters. Observers are attached in onStart, and the PeopleVM ones are removed
 * in onStop.
 */
package ai.homebase.admin.ui.people.fragment

import ai.homebase.admin.R
import ai.homebase.admin.ui.people.PeopleVM
import ai.homebase.admin.ui.people.ResidentVM
import ai.homebase.admin.ui.people.adapter.RVPeopleAdapter
import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Util.KeyboardUtil
import ai.homebase.common.cv.HBEmptyState
import ai.homebase.common.cv.HBPillButton
import ai.homebase.common.model.Admin
import ai.homebase.common.model.Building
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates

class ResidentFragment : UpdatingFragmentBase() {
    private val residentVm: ResidentVM by lazy {
        ViewModelProviders.of(this).get(ResidentVM::class.java)
    }

    /**
     * Null when there is no parent fragment; every use is null-safe, so search and building
     * filtering then have no effect.
     */
    private val peopleVm: PeopleVM? by lazy {
        parentFragment?.let { ViewModelProviders.of(it).get(PeopleVM::class.java) }
    }

    /**
     * The callback runs on every assignment, even when the new value equals the old one; the
     * initial InProgress is not rendered until something is assigned.
     */
    var state: ApiResult by Delegates.observable<ApiResult>(ApiResult.InProgress) { prop, old, new ->
        render(new)
    }

    /**
     * A Success whose value is not a List is ignored, so the previous view stays; list elements
     * are cast to ISimpleUser without a check.
     */
    fun render(it: ApiResult) {
        when (it) {
            is ApiResult.InProgress -> renderInProgress()
            is ApiResult.Failure -> renderFailure()
            is ApiResult.Success<*> -> if (it.value is List<*>) renderSuccess(it.value as List<ISimpleUser>)
        }
    }

    companion object {
        fun newInstance(): ResidentFragment {
            return ResidentFragment()
        }

        val TAG: String = ResidentFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        self = inflater.inflate(R.layout.fragment_people_item, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        // The view-state observer is not removed in onStop, so it is cleared here before
        // re-observing; otherwise each return to onStart would add another observer.
        residentVm.viewState.removeObservers(this)
        residentVm.viewState.observe(this, Observer<ApiResult> {
            state = it
        })

        // search view and pill
        requireView().findViewById<HBPillButton>(R.id.pillFilter).setClickListener {
            // Passes the current selection so the filter screen opens with it; the list is empty
            // when there is no parent view model or no value yet.
            val filter = peopleVm?.buildingIds?.value ?: emptyList()
            val fragment = CommunityFilterFragment.newInstance(filter)

            (activity as? FragmentNavMap)?.addFragment(fragment, parentFragment, CommunityFilterFragment.TAG)
        }

        self.findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                KeyboardUtil.hide(activity)
                // Returning true marks the submit as handled, so SearchView skips its default
                // action after the keyboard is hidden.
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                synchronized(this) {
                    peopleVm?.setFilterQuery(newText)
                }
                // Returning false leaves SearchView's default handling of text changes in place.
                return false
            }
        })

        context?.let {
            // Reaches the EditText inside the AppCompat SearchView to set its font and a pixel
            // text size read from a dimension resource.
            val textView =
                requireView().findViewById<SearchView>(R.id.searchView)
                    .findViewById<View>(R.id.search_src_text) as EditText
            textView.typeface = ResourcesCompat.getFont(it, R.font.nunito_regular)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_14sp))
        }

        parentFragment?.also {
            peopleVm?.filterQuery?.observe(this, Observer {
                val query = it ?: ""

                // setQuery fires onQueryTextChange, which writes back to filterQuery; the
                // comparison stops that from becoming a loop.
                if (self.findViewById<SearchView>(R.id.searchView).query.toString() != query) {
                    self.findViewById<SearchView>(R.id.searchView).setQuery(query, false)
                }

                val adapter = self.findViewById<RecyclerView>(R.id.rvPeople).adapter as? RVPeopleAdapter
                adapter?.setTextFilter(query)
            })

            peopleVm?.buildingIds?.observe(this, Observer {
                val buildingFilter = it ?: emptyList()

                val buildings: List<Building> = (ApplicationProxy.application.user?.typedUser as? Admin)?.getBuildings()
                    ?: emptyList()
                // Example with an admin who has 5 buildings: a filter of one id gives that
                // building's name, which requires the id to be among the admin's buildings; 0 or
                // 5+ ids give the all-communities text; 2 ids give the formatted count with 2.
                val buildingTitle =
                    if (buildingFilter.size == 1) {
                        buildings.first { it.id == buildingFilter.first() }.buildingName
                    } else if (buildingFilter.size >= buildings.size || buildingFilter.size == 0) {
                        getString(R.string.all_communities)
                    } else {
                        String.format(getString(R.string.formatted_num_communities), buildingFilter.size)
                    }
                requireView().findViewById<HBPillButton>(R.id.pillFilter).setText(buildingTitle)

                val adapter =
                    self.findViewById<RecyclerView>(R.id.rvPeople)
                        .adapter as? RVPeopleAdapter
                adapter?.setBuildingFilter(buildingFilter)
            })
        }

        // A held Success is kept when returning to the screen; refresh always fetches again.
        if (state !is ApiResult.Success<*>) {
            residentVm.getResidents()
        }
    }

    override fun onStop() {
        super.onStop()
        // LiveData resends its current value when observed again in onStart, so the query and
        // building filter are reapplied then.
        peopleVm?.filterQuery?.removeObservers(this)
        peopleVm?.buildingIds?.removeObservers(this)
    }

    fun refresh() {
        residentVm.getResidents()
    }

    /**
     * Shows the loader over the list and scrolls back to the first row, ready for new data.
     */
    private fun renderInProgress() {
        self.findViewById<HBEmptyState>(R.id.emptyState).show()
        self.findViewById<HBEmptyState>(R.id.emptyState).showLoader()

        // Scroll to top of list
        self.findViewById<RecyclerView>(R.id.rvPeople).layoutManager?.scrollToPosition(0)
    }

    private fun renderFailure() {
        // Replaces any earlier list with an empty adapter and hides the empty state, so nothing is
        // shown on failure.
        self.findViewById<RecyclerView>(R.id.rvPeople).layoutManager = LinearLayoutManager(context)
        self.findViewById<RecyclerView>(R.id.rvPeople).adapter = RVPeopleAdapter(emptyList(), RVPeopleAdapter.PeopleType.Resident)
        self.findViewById<HBEmptyState>(R.id.emptyState).hide()
    }

    private fun renderSuccess(users: List<ISimpleUser>) {
        self.findViewById<RecyclerView>(R.id.rvPeople).layoutManager = LinearLayoutManager(context)
        // A new adapter is built for every Success; tapping a row opens
        // ResidentInformationFragment for that item through the activity, if it implements
        // FragmentNavMap.
        self.findViewById<RecyclerView>(R.id.rvPeople).adapter =
            RVPeopleAdapter(users, RVPeopleAdapter.PeopleType.Resident) {
                val fragment = ResidentInformationFragment.newInstance(it)
                (activity as? FragmentNavMap)?.addFragment(
                    fragment,
                    parentFragment,
                    ResidentInformationFragment.TAG
                )
            }.apply {
                // The observers only update an adapter that already exists, so the current search
                // text and building filter must be copied onto this new adapter.
                setTextFilter(self.findViewById<SearchView>(R.id.searchView).query.toString())
                setBuildingFilter(peopleVm?.buildingIds?.value ?: emptyList())
            }

        delayAction { self.findViewById<HBEmptyState>(R.id.emptyState).hide() }
    }
}
