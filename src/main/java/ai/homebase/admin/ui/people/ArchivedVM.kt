/*
 * Fetches archived people through UCFetchPeople and posts each ApiResult it reports to viewState
 * for observers to render.
 */
package ai.homebase.admin.ui.people

import ai.homebase.admin.usecase.UCFetchPeople
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.ui.base.BaseVM
import androidx.lifecycle.MutableLiveData

class ArchivedVM : BaseVM() {

    val viewState = MutableLiveData<ApiResult>()

    fun getArchived(){
        UCFetchPeople.getArchived {
            viewState.value = it
        }
    }
}
