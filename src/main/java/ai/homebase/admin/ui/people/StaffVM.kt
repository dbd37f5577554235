/*
 * Staff view model where the staff list comes from UCFetchPeople into viewState, while archiving
 * calls the v1 people API directly. archiveStaffMember reports InProgress at once, then either
 * Success with the raw response body or Failure through its callback, delivered on the main
 * thread. Its subscription is added to compositeDisposable from BaseVM.
 */
package ai.homebase.admin.ui.people

import ai.homebase.admin.usecase.UCFetchPeople
import ai.homebase.common.Network.API.PeopleAPI
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.DebugCallbackWrapper
import ai.homebase.common.model.ISimpleUser
import ai.homebase.common.model.SimpleStaff
import ai.homebase.common.model.enum_.UserType
import ai.homebase.common.ui.base.BaseVM
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.ResponseBody

class StaffVM : BaseVM() {

    private val peopleApiV1 = PeopleAPI.getInstanceV1()

    val viewState = MutableLiveData<ApiResult>()

    fun getStaff() {
        UCFetchPeople.getStaff {
            viewState.value = it
        }
    }


    fun archiveStaffMember(user: ISimpleUser, status : (ApiResult) -> Unit) {

        val admin = user
        // Any user that is not a SimpleStaff is sent with the Tenant type, so residents go through
        // the same archive call.
        val adminType = if (admin is SimpleStaff) UserType.Admin else UserType.Tenant
        val request = PeopleAPI.ArchiveUserRequest(
            userId = admin.id,
            userType = adminType.value
        )

        // Reported before the request starts, so the caller can show progress until Success or
        // Failure arrives.
        status(ApiResult.InProgress)
        compositeDisposable.add(
            peopleApiV1.archiveUser(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DebugCallbackWrapper<ResponseBody>() {
                    override fun onSuccess(t: ResponseBody) {
                        super.onSuccess(t)
                        status(ApiResult.Success(t))
                    }

                    override fun onFailure(errorBody: ResponseBody, responseCode: Int) {
                        super.onFailure(errorBody, responseCode)
                        status(ApiResult.Failure)
                    }
                })
        )
    }
}
