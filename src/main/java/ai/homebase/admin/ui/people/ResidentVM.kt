/*
 * Resident view model where the list fetch posts to viewState, while single-resident lookups and
 * updates report back only through a callback the caller supplies.
 */
package ai.homebase.admin.ui.people

import ai.homebase.admin.usecase.UCFetchPeople
import ai.homebase.admin.usecase.UCUpdateResident
import ai.homebase.common.Network.API.PeopleAPI
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.ui.base.BaseVM
import androidx.lifecycle.MutableLiveData

class ResidentVM : BaseVM() {

    private val peopleApi = PeopleAPI.getInstanceV2()

    val viewState = MutableLiveData<ApiResult>()

    fun getResidents() {
        UCFetchPeople.getResidents {
            viewState.value = it
        }
    }

    /**
     * Results go to status alone, so fetching one resident leaves the list state in viewState
     * untouched.
     */
    fun getResident(userId: Int, status: (ApiResult) -> Unit) {
        UCFetchPeople.getResident(userId) {
            status(it)
        }
    }

    fun updateResident(
        tenantId: Int,
        firstName: String,
        lastName: String,
        email: String,
        phone: String,
        birthday: String,
        adminId: Int,
        status: (ApiResult) -> Unit
    ) {
        // Passes every field and the callback straight through to UCUpdateResident.
        UCUpdateResident.updateResident(tenantId, firstName, lastName, email, phone, birthday, adminId, status)
    }
}
