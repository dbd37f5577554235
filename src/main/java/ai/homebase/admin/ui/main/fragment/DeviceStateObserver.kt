/*
 * Handles per-device fetch results for the host activity. A completed fetch saves the device
 * through DeviceNav and opens the Schlage or Brivo lock control screen. An error shows its message
 * in a snackbar. The activity must implement DeviceNav, FragmentNavMap and SnackBarMap for these
 * branches.
 */
package ai.homebase.admin.ui.main.fragment

import ai.homebase.admin.map.SnackBarMap
import ai.homebase.admin.ui.main.BuildingDeviceViewModel
import ai.homebase.common.model.Lock
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.iot.lock.fragment.LockControlFragmentBrivo
import ai.homebase.iot.lock.fragment.LockControlFragmentSchlage
import ai.homebase.iot.navigators.DeviceNav

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

internal class DeviceStateObserver constructor(private val parent: FragmentActivity):
        Observer<BuildingDeviceViewModel.DeviceState> {
    override fun onChanged(state: BuildingDeviceViewModel.DeviceState?) {
        when (state) {
            is BuildingDeviceViewModel.DeviceState.Complete -> {
                (parent as DeviceNav).saveDevice(state.device)
                val device = state.device as Lock
                // The screen and its tag are chosen by isSchlageLock.
                val (fragment, tag) = if (device.isSchlageLock) {
                    LockControlFragmentSchlage.newInstance(device) to
                            LockControlFragmentSchlage.TAG
                } else {
                    LockControlFragmentBrivo.newInstance(device) to
                            LockControlFragmentBrivo.TAG
                }

                // LiveData resends the last Complete to each observer that is registered again. If
                // that screen is already present, nothing is added, but the device has still been
                // saved.
                if ((parent as FragmentNavMap).containsFragmentByTag(tag)) {
                    return
                }

                (parent as? FragmentNavMap)
                    ?.addFragment(fragment, tag)
            }
            is BuildingDeviceViewModel.DeviceState.Error -> {
                (parent as SnackBarMap).showSnackBarError(state.throwable.message)
            }
            else -> {}
        }
    }
}
