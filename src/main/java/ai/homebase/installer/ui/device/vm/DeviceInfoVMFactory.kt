package ai.homebase.installer.ui.device.vm

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class DeviceInfoVMFactory(val app: Application) : ViewModelProvider.Factory {
    /**
     * Unchecked cast: this always builds a DeviceInfoVM whatever class is requested.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DeviceInfoVM(app) as T
    }
}
