/*
 * Lets an admin choose which buildings filter the people list. The currently selected building ids
 * arrive through the arguments, and the admin's buildings are listed in a RecyclerView. Each
 * toggle in the adapter is passed to the PeopleVM shared with the people fragment, along with
 * whether the building was added.
 */
package ai.homebase.admin.ui.people.fragment

import ai.homebase.admin.R
import ai.homebase.admin.ui.people.PeopleVM
import ai.homebase.admin.ui.people.adapter.RVCommunityAdapter
import ai.homebase.common.ApplicationProxy
import ai.homebase.common.extensions.android.getFragment
import ai.homebase.common.model.Admin
import ai.homebase.common.ui.base.BackPressFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CommunityFilterFragment : BackPressFragment() {

    /**
     * Read back as the ArrayList of Int ids that putIntegerArrayList wrote in newInstance.
     */
    private val currentBuildings: ArrayList<Int> by lazy {
        arguments!!.get(CURRENT_BUILDINGS_KEY) as ArrayList<Int>
    }
    private val peopleVm: PeopleVM? by lazy {
        getFragment(PeopleFragment.TAG)?.let {
            ViewModelProviders.of(it).get(PeopleVM::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_recyclerview, null)
            .also { self = it }

    override fun onStart() {
        super.onStart()
        // Falls back to an empty list when nobody is signed in or the user is not an Admin, so no
        // rows are shown.
        val buildings = (ApplicationProxy.application.user?.typedUser as? Admin)?.getBuildings() ?: listOf()
        self.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        // If the people fragment isn't found, peopleVm is null and each toggle is dropped without
        // reaching any view model.
        self.findViewById<RecyclerView>(R.id.rv).adapter = RVCommunityAdapter(buildings, currentBuildings) { id, added ->
            peopleVm?.updateCommunityFilter(id, added)
        }
    }

    companion object {
        val TAG: String = CommunityFilterFragment::class.java.simpleName
        val CURRENT_BUILDINGS_KEY = "$TAG:CURRENT_BUILDINGS"

        fun newInstance(currentBuildings: List<Int>) = CommunityFilterFragment().apply {
            arguments = Bundle().apply {
                // Copied into a new ArrayList because putIntegerArrayList accepts only that type.
                putIntegerArrayList(CURRENT_BUILDINGS_KEY, ArrayList(currentBuildings))
            }
        }
    }
}
