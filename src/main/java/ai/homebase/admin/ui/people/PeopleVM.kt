/*
 * Holds the People screen's shared filters as LiveData: a text query and the selected building
 * ids.
 */
package ai.homebase.admin.ui.people

import ai.homebase.common.ui.base.BaseVM
import androidx.lifecycle.MutableLiveData

class PeopleVM : BaseVM() {

    val buildingIds = MutableLiveData<List<Int>>()

    val filterQuery = MutableLiveData<String>()

    fun setFilterQuery(query: String?) {
        if (filterQuery.value == query) return
        filterQuery.setValue(query ?: "")
    }

    fun updateCommunityFilter(id: Int, isAdd: Boolean) {
        // A null list starts out empty, and distinct() stops a repeated add from storing the same
        // id twice.
        val list = (buildingIds.value ?: listOf())
            .let { if (isAdd) it + id else it - id }
            .distinct()
        buildingIds.value = list
    }
}
