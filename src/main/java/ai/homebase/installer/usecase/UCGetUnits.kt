/*
 * Requests the units of a building for an admin and passes InProgress, then Success with the whole
 * GetBuildingUnitsResponse or Failure, to a callback. Results are delivered on the Android main
 * thread. Each subscription stays in the object's CompositeDisposable only until its success or
 * failure handler deletes it.
 */
package ai.homebase.installer.usecase

import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.installer.network.InstallerAPI
import ai.homebase.installer.network.response.GetBuildingUnitsResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/*
 * This class handles the interaction between
 * the api and the ui for get units related API calls.
 *
 */
object UCGetUnits {
    private val compositeDisposable = CompositeDisposable()
    private val installerAPI = InstallerAPI.instance

    /*
     * gets the units associated with a building.
     */
    fun getBuildingUnits(buildingId: Int, adminId: Int, result: (ApiResult) -> Unit) {
        compositeDisposable.add(
                installerAPI
                        .getBuildingUnits(buildingId, adminId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : CallbackWrapper<GetBuildingUnitsResponse>() {

                            override fun onSuccess(body: GetBuildingUnitsResponse) {
                                super.onSuccess(body)
                                // delete drops the finished subscription from the container
                                // without disposing it, so completed requests do not pile up.
                                compositeDisposable.delete(this)

                                // The full response object is passed on unchanged, unlike
                                // UCGetUnitHub, which unwraps a device list.
                                result.invoke(ApiResult.Success(body))
                            }

                            override fun onFailure() {
                                super.onFailure()
                                compositeDisposable.delete(this)

                                result.invoke(ApiResult.Failure)
                            }

                        })
        )

        // Unlike UCGetServiceCredentials, InProgress is sent after the request is subscribed, not
        // before.
        result.invoke(ApiResult.InProgress)
    }
}
