/*
 * Shows the archived staff list inside a parent fragment, using two view models scoped to that
 * parent: ArchivedVM loads the list and PeopleVM holds the search text. Load results go from
 * ArchivedVM.viewState into the observable state property, whose setter calls render to show the
 * loader, an empty adapter or the list. Typing is written to PeopleVM, and its filterQuery flows
 * back into the SearchView and the adapter's filter. Every view lookup goes through self, so
 * onCreateView must run before onStart.
 */
package ai.homebase.admin.ui.people.fragment

import ai.homebase.admin.R
import ai.homebase.admin.ui.people.ArchivedVM
import ai.homebase.admin.ui.people.PeopleVM
import ai.homebase.admin.ui.people.adapter.RVArchivedAdapter
import ai.homebase.admin.ui.people.adapter.RVPeopleAdapter
import ai.homebase.common.Network.response.ArchivedStaffWrapper
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Util.KeyboardUtil
import ai.homebase.common.cv.HBEmptyState
import ai.homebase.common.cv.HBPillButton
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.ui.base.UpdatingFragmentBase
import ai.homebase.common.ui.mappers.FragmentNavMap

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.EditText

import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.Delegates

class ArchivedFragment : UpdatingFragmentBase() {

    companion object {
        val TAG: String = ArchivedFragment::class.java.simpleName
        fun newInstance() = ArchivedFragment()
    }

    /**
     * Null when there is no parent fragment; then every call made through it with ?. is skipped
     * and nothing loads.
     */
    private val staffVm: ArchivedVM? by lazy {
        parentFragment?.let { ViewModelProviders.of(it).get(ArchivedVM::class.java) }
    }

    private val peopleVm: PeopleVM? by lazy {
        parentFragment?.let { ViewModelProviders.of(it).get(PeopleVM::class.java) }
    }

    private val stateObserver = Observer<ApiResult> {
        state = it
    }

    /**
     * A null query becomes an empty string. The equality check matters: setQuery fires
     * onQueryTextChange, which writes the text back to PeopleVM and would call this observer
     * again. The filter applies only once an RVArchivedAdapter is installed, so it has no effect
     * while loading or after a failure.
     */
    private val filterObserver = Observer<String> {
        val currentFilter = it ?: ""
        if (self.findViewById<SearchView>(R.id.searchView).query.toString() != currentFilter) {
            self.findViewById<SearchView>(R.id.searchView).setQuery(currentFilter, false)
        }
        val adapter = self.findViewById<RecyclerView>(R.id.rvPeople).adapter
        (adapter as? RVArchivedAdapter)?.setTextFilter(currentFilter)
    }

    /**
     * Delegates.observable calls render only on assignment, so the initial InProgress value is not
     * drawn until viewState emits.
     */
    private var state: ApiResult by Delegates.observable(ApiResult.InProgress) { _, _, newValue ->
        render(newValue)
    }

    private fun render(result: ApiResult) {

        when (result) {
            is ApiResult.Success<*> -> {
                // Only the outer List type is checked here; a non-list value is ignored and leaves
                // the current view as it is.
                val list = result.value as? List<ArchivedStaffWrapper>
                list?.let {
                    renderSuccess(list)
                }
            }
            is ApiResult.InProgress -> renderInProgress()
            is ApiResult.Failure -> renderFailure()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        self = inflater.inflate(R.layout.fragment_people_item, null)
        return self
    }

    override fun onStart() {
        super.onStart()

        // LiveData gives its latest value to the observer when it becomes active, so a restart
        // re-renders the last result.
        staffVm?.viewState?.observe(this, stateObserver)

        val button = self.findViewById<HBPillButton>(R.id.pillFilter)
        button.gone()

        val view = self.findViewById<SearchView>(R.id.searchView)
        view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                KeyboardUtil.hide(activity)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                synchronized(this) {
                    peopleVm?.setFilterQuery(newText)
                }
                return false
            }

        })

        context?.let { ctx ->
            val searchText = view.findViewById<EditText>(R.id.search_src_text)
            searchText.typeface = ResourcesCompat.getFont(ctx, R.font.nunito_regular)
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_14sp))
        }


        parentFragment?.let { fr ->
            peopleVm?.filterQuery?.observe(fr, filterObserver)
        }

        // Skips the fetch when a list is already loaded, so coming back to this fragment reuses
        // it.
        if (state !is ApiResult.Success<*>) {
            staffVm?.getArchived()
        }
    }


    private fun renderInProgress() {
        self.findViewById<HBEmptyState>(R.id.emptyState).showLoader()
        // Scrolls back to the top so the reloaded list starts from its first row.
        self.findViewById<RecyclerView>(R.id.rvPeople).layoutManager?.scrollToPosition(0)
    }

    /**
     * An empty RVPeopleAdapter clears stale rows; since it is not an RVArchivedAdapter, search
     * input is ignored until a later success.
     */
    private fun renderFailure() {
        self.findViewById<RecyclerView>(R.id.rvPeople).apply {
            layoutManager = LinearLayoutManager(this@ArchivedFragment.context)
            adapter = RVPeopleAdapter(emptyList(), RVPeopleAdapter.PeopleType.Staff)
        }
        self.findViewById<HBEmptyState>(R.id.emptyState).hideLoader(true)
    }


    private fun renderSuccess(users: List<ArchivedStaffWrapper>) {
        val recyclerView = self.findViewById<RecyclerView>(R.id.rvPeople)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@ArchivedFragment.context)
            // A tap opens the detail screen only if the hosting activity implements
            // FragmentNavMap; otherwise it does nothing.
            adapter = RVArchivedAdapter(users) { user ->
                val fragment = ArchivedStaffInformationFragment.newInstance(user.staff.user,
                        user.archivedBy.user)
                (activity as? FragmentNavMap)?.addFragment(fragment, parentFragment, ArchivedStaffInformationFragment.TAG)
            }
        }

        // The empty-state view is hidden through delayAction rather than right after the adapter
        // is set.
        delayAction {
            self.findViewById<HBEmptyState>(R.id.emptyState).hide()
        }
    }
}
