/*
 * Loads a building's devices and reports progress through viewState as InProgress, then Success
 * with the response or Failure. Observers tell the outcomes apart by ApiResult subtype.
 */
package ai.homebase.installer.ui.unit.vm

import ai.homebase.common.Network.response.GetBuildingDevicesResponse
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.ui.base.BaseVM
import ai.homebase.installer.network.InstallerAPI
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers

class BuildingVM : BaseVM() {
    private val installerApi = InstallerAPI.instance

    val viewState = MutableLiveData<ApiResult>()

    fun fetchDevices(buildingId: Int, userId: Int) {
        // InProgress is set synchronously, before the request starts.
        viewState.value = ApiResult.InProgress
        // Results are delivered on the main thread, where setting LiveData.value is allowed; the
        // subscription is kept in compositeDisposable.
        compositeDisposable.add(installerApi.getBuildingDevices(buildingId, userId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<GetBuildingDevicesResponse>() {
                override fun onSuccess(body: GetBuildingDevicesResponse) {
                    super.onSuccess(body)
                    viewState.value = ApiResult.Success(body)
                }

                override fun onFailure() {
                    super.onFailure()
                    viewState.value = ApiResult.Failure
                }
            }))
    }
}
