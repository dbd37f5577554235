/*
 * Sends edited resident details as a PUT through the version-1 PeopleAPI and reports progress
 * through a status callback. The caller receives InProgress, then Success or Failure on the main
 * thread. Unlike the fetch calls, cleanup uses doFinally, so the observer leaves the shared
 * CompositeDisposable however the request ends.
 */
package ai.homebase.admin.usecase

import ai.homebase.common.Network.API.PeopleAPI
import ai.homebase.common.Network.API.PeopleAPI.UpdateResidentInfoRequest
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.ApiResult.Failure
import ai.homebase.common.Network.util.ApiResult.InProgress
import ai.homebase.common.Network.util.ApiResult.Success
import ai.homebase.common.Network.util.DebugCallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import okhttp3.ResponseBody

object UCUpdateResident {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Obtained once when the object is first used and reused for every update.
     */
    private val peopleApi : PeopleAPI = PeopleAPI.getInstanceV1()

    fun updateResident (tenantId : Int, firstName: String, lastName: String, email: String, phone: String, birthday: String, adminId : Int, status: (ApiResult) -> Unit) {
        val updateResidentInfoRequest =
            UpdateResidentInfoRequest(
                firstName,
                lastName,
                email,
                phone,
                birthday,
                adminId
            )

        status(InProgress)

        // Declared as a named value first so that doFinally can refer to this same observer.
        val observer = object : DebugCallbackWrapper<ResponseBody>() {
            override fun onSuccess(body: ResponseBody) {
                // Reads and consumes the OkHttp body, discarding the text. The body passed on in
                // Success can therefore not be read again by the caller.
                body.string()
                super.onSuccess(body)
                status(Success(body))
            }

            override fun onFailure(errorBody: ResponseBody, code: Int) {
                errorBody.string()
                super.onFailure(errorBody, code)
                status(Failure)
            }
        }

        compositeDisposable.add(
            peopleApi.putUpdateResidentInformation(tenantId, updateResidentInfoRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { compositeDisposable.delete(observer) }
                .subscribeWith(observer)
        )
    }

}
