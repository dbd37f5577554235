package ai.homebase.iot.light

import ai.homebase.common.model.Device
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DeviceNameViewModelFactory(val device: Device) : ViewModelProvider.Factory {
    /**
     * Unchecked cast: this always builds a DeviceNameViewModel whatever class is requested.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DeviceNameViewModel(device) as T
    }
}
