/*
 * Loads the devices attached to a hub for an admin and reports them to a callback as a list, or
 * reports failure. A null hub id fails at once without any request. Otherwise the request is
 * subscribed with results moved to the Android main thread, and the subscription stays in a shared
 * CompositeDisposable until success or failure removes it.
 */
package ai.homebase.installer.usecase

import ai.homebase.common.Network.response.GetRoomHubResponse
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.installer.network.InstallerAPI

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

object UCGetUnitHub {
    private val compositeDisposable = CompositeDisposable()
    private val installerApi = InstallerAPI.instance

    fun getHubDevices(hubId: Int?, adminId:Int, result: (ApiResult) -> Unit) {
        hubId?.let {
            compositeDisposable.add(
                    installerApi
                            .getUnitDevices(it, adminId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object : CallbackWrapper<GetRoomHubResponse>() {

                                override fun onSuccess(body: GetRoomHubResponse) {
                                    super.onSuccess(body)
                                    compositeDisposable.delete(this)

                                    // toList copies the hub's devices into a List, so the Success
                                    // payload is a list rather than the response object.
                                    result.invoke(ApiResult.Success(body.hub.devices.toList()))
                                }

                                override fun onFailure() {
                                    super.onFailure()
                                    compositeDisposable.delete(this)

                                    result.invoke(ApiResult.Failure)
                                }

                            })
            )

            // InProgress is reported after subscribing. A caller on the main thread still gets it
            // before the outcome, because observeOn posts the result to the main looper.
            result.invoke(ApiResult.InProgress)
            return
        }

        // Reached only when hubId is null. The caller gets Failure without ever seeing InProgress.
        result.invoke(ApiResult.Failure)
    }
}
