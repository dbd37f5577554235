/*
 * Fetches residents, one resident, staff and archived staff from the version-2 PeopleAPI,
 * reporting each request through a caller-supplied status callback. Each method first calls status
 * with InProgress on the caller's thread. It then subscribes on the main thread and later reports
 * either Success with the relevant payload or Failure. Every subscription is added to one shared
 * CompositeDisposable and removes itself from that set once it finishes, so the set holds only
 * requests still in flight.
 */
package ai.homebase.admin.usecase

import ai.homebase.common.Network.API.PeopleAPI
import ai.homebase.common.Network.response.GetPeopleArchivedStaffResponse
import ai.homebase.common.Network.response.GetPeopleResidentsResponse
import ai.homebase.common.Network.response.GetPeopleStaffResponse
import ai.homebase.common.Network.util.APIError
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.ApiResult.Failure
import ai.homebase.common.Network.util.ApiResult.InProgress
import ai.homebase.common.Network.util.ApiResult.Success
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.model.Resident
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

object UCFetchPeople {

    /**
     * Shared by all four fetch methods. Each callback takes its own observer out with delete,
     * which removes it from the set without disposing it.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Delivers the response's tenants list rather than the whole response object.
     */
    fun getResidents(status: (ApiResult) -> Unit) {
        status(InProgress)

        compositeDisposable.add(
            PeopleAPI.getInstanceV2().getResidents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<GetPeopleResidentsResponse>() {
                    override fun onSuccess(body: GetPeopleResidentsResponse) {
                        super.onSuccess(body)
                        // Runs before status so the finished observer is already out of the shared
                        // set when the caller reacts to the result.
                        compositeDisposable.delete(this)
                        status(Success(body.tenants))
                    }

                    override fun onFailure(error: APIError) {
                        super.onFailure(error)
                        compositeDisposable.delete(this)
                        status(Failure)
                    }
                })
        )
    }

    /**
     * Loads a single resident by userId. On success the Resident body itself is passed to the
     * caller unchanged.
     */
    fun getResident(userId : Int, status: (ApiResult) -> Unit) {
        status(InProgress)

        compositeDisposable.add(
            PeopleAPI.getInstanceV2().getResidentInformation(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Resident>() {
                    override fun onSuccess(body: Resident) {
                        super.onSuccess(body)
                        compositeDisposable.delete(this)
                        status(Success(body))
                    }

                    override fun onFailure(error: APIError) {
                        super.onFailure(error)
                        compositeDisposable.delete(this)
                        status(Failure)
                    }
                })
        )
    }

    /**
     * On success only the admins list from the staff response reaches the caller.
     */
    fun getStaff(status: (ApiResult) -> Unit) {
        status(InProgress)

        compositeDisposable.add(
            PeopleAPI.getInstanceV2().getStaff()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<GetPeopleStaffResponse>() {
                    override fun onSuccess(body: GetPeopleStaffResponse) {
                        super.onSuccess(body)

                        compositeDisposable.delete(this)
                        status(Success(body.admins))
                    }

                    // Overrides the no-argument failure callback of CallbackWrapper, but reports
                    // Failure the same way as the residents calls.
                    override fun onFailure() {
                        super.onFailure()
                        compositeDisposable.delete(this)

                        status(Failure)

                    }
                })
        )
    }

    /**
     * Loads archived staff, copies each archive time onto its user, then delivers the archived
     * list.
     */
    fun getArchived(status: (ApiResult) -> Unit) {
        status(InProgress)

        compositeDisposable.add(
            PeopleAPI.getInstanceV2().getArchivedStaff()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<GetPeopleArchivedStaffResponse>() {
                    override fun onSuccess(body: GetPeopleArchivedStaffResponse) {
                        super.onSuccess(body)

                        // Mutates the response in place before it is handed out, so each nested
                        // user object carries the archivedAt value of its staff record.
                        body.archived.forEach {
                            it.staff.user.archivedAt = it.staff.archivedAt
                        }

                        compositeDisposable.delete(this)
                        status(Success(body.archived))
                    }

                    override fun onFailure() {
                        super.onFailure()
                        compositeDisposable.delete(this)

                        status(Failure)
                    }
                })
        )
    }

}
