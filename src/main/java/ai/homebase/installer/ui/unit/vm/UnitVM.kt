/*
 * Holds one unit's device list and publishes it as ViewState. getUnitDevices loads the list
 * through UCGetUnitHub and stores a copy. updateDevice, addDevice and removeDevice then edit that
 * stored list in place and emit Success with it, so they only work on whatever the last load
 * stored.
 */
package ai.homebase.installer.ui.unit.vm

import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.model.Device
import ai.homebase.common.model.interface_.ISpace
import ai.homebase.common.ui.base.BaseVM
import ai.homebase.installer.usecase.UCGetUnitHub
import androidx.lifecycle.MutableLiveData
import java.util.ArrayList

class UnitVM : BaseVM() {

    var unit: ISpace? = null
        private set

    private var devices: ArrayList<Device> = ArrayList()

    val viewState = MutableLiveData<ViewState>()

    sealed class ViewState {
        object Loading : ViewState()
        object Failure : ViewState()
        class Success(val devices: List<Device>) : ViewState()
    }

    fun getUnitDevices(hubId: Int?, adminId: Int) {
        // Loading is emitted before the use case runs, even if it later reports InProgress again.
        viewState.value = ViewState.Loading
        UCGetUnitHub.getHubDevices(hubId, adminId) { status ->
            when (status) {
                is ApiResult.InProgress -> {
                    viewState.value = ViewState.Loading
                }
                is ApiResult.Failure -> {
                    viewState.value = ViewState.Failure
                }
                is ApiResult.Success<*> -> {
                    val payload = status.value
                    when (payload) {
                        is List<*> -> {
                            // Any List payload is kept as the device list; a payload of another
                            // type becomes Failure.
                            devices = ArrayList(payload as List<Device>)
                            viewState.value = ViewState.Success(payload)
                        }
                        else -> viewState.value = ViewState.Failure
                    }
                }
            }
        }
    }

    fun updateDevice(device: Device) {
        val copy = devices
        synchronized(copy) {
            // replace the stored entry with the updated device
            if (copy.contains(device)) {
                copy.remove(device)
                // A match is found by Device equality; it is removed and added again, so the
                // updated device moves to the end of the list.
                copy.add(device)
            }
            // Success is emitted even when the device was not in the list.
            viewState.value = ViewState.Success(copy)
        }
    }

    fun addDevice(device: Device) {
        val copy = devices
        synchronized(copy) {
            // A device already in the list is ignored and nothing is emitted.
            if (!copy.contains(device)) {
                copy.add(device)
                viewState.value = ViewState.Success(copy)
            }
        }
    }

    fun removeDevice(device: Device) {
        val copy = devices
        synchronized(copy) {
            // A device that is not in the list causes no change and no emission.
            if (copy.contains(device)) {
                copy.remove(device)
                viewState.value = ViewState.Success(copy)
            }
        }
    }
}
