/*
 * Holds a device's displayed name and sends rename requests to the device service, reporting the
 * outcome through two LiveData fields. setName builds a request from the signed-in user and
 * subscribes to it. On success it replaces the name; on failure it briefly sets an error string
 * resource. Every subscription goes into one CompositeDisposable, which is disposed when the
 * ViewModel is cleared.
 */
package ai.homebase.iot.light

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.model.Device
import ai.homebase.common.model.Tenant
import ai.homebase.homebase.network.API.DeviceNameRequest
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.iot.R

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

//TODO why not use deviceModel?
class DeviceNameViewModel(val device: Device) : ViewModel()  {
    val name: MutableLiveData<String> = MutableLiveData()
    val error: MutableLiveData<Int> = MutableLiveData()

    val deviceService = DeviceService.instance

    val compositeDisposable = CompositeDisposable()

    init {
        // Seeding with the current name lets the first observer see it before any rename.
        name.value = device.name
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }


    fun setName(newName: String){
        // With no signed-in user nothing is sent and neither LiveData changes.
        ApplicationProxy.getApplication().user?.let { user ->
            val request: DeviceNameRequest = if (user.typedUser is Tenant) {
                // Tenants put their user id in the second request slot and other user types in the
                // third, leaving the other slot null.
                DeviceNameRequest( newName, user.userId, null)
            } else
            {
                    DeviceNameRequest(newName, null, user.userId)
            }
            compositeDisposable.add(
                deviceService.putDeviceName(device.id, request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<BaseResponse>() {
                        override fun onSuccess(body: BaseResponse) {
                            super.onSuccess(body)
                            name.value = newName

                        }

                        override fun onFailure() {
                            super.onFailure()
                            error.value = R.string.error_rename_device
                            // Clearing right after setting the id delivers it only to observers
                            // active at that moment, so it is not replayed to later ones.
                            error.value = null
                        }
                    })
            )
        }
    }

}
