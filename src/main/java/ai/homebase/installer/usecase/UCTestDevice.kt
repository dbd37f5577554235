/*
 * Starts a hands-on test of a device by opening a screen from the given activity. A lock with
 * properties opens a Schlage or Brivo engage fragment through the activity's FragmentNavMap role.
 * Every other device type gets an error banner through SnackBarMap.topBanner instead. Nothing
 * happens if the activity is null, if it lacks the needed role, or if a lock has no properties.
 */
package ai.homebase.installer.usecase

import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.model.Device
import ai.homebase.common.model.Light
import ai.homebase.common.model.Lock
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.iot.lock.fragment.splitscreen.BrivoEngageFragment
import ai.homebase.iot.lock.fragment.splitscreen.SchlageEngageFragment

import androidx.fragment.app.FragmentActivity

import io.reactivex.disposables.CompositeDisposable

object UCTestDevice {
    private val compositeDisposable = CompositeDisposable()

    /**
     * Dispatch is by runtime type. Only Lock has a test, so any other Device, Light included,
     * falls through to the not-implemented banner.
     */
    fun testDevice(activity: FragmentActivity?, device: Device, result: (ApiResult) -> Unit) {
        activity?.let {
            when (device) {
                is Lock -> testLock(it, device)
                else -> testNotImplemented(it, device)
            }
        }
    }

    private fun testLock(activity: FragmentActivity, device: Lock) {
        device.properties?.let {
            // isSchlageLock picks the fragment. The Schlage fragment also receives true as its
            // second argument, while the Brivo one receives only the device.
            if (device.isSchlageLock) {
                val schlageFragment = SchlageEngageFragment.newInstance(device, true)
                (activity as? FragmentNavMap)?.startMenuFragment(schlageFragment, SchlageEngageFragment.TAG)
            } else {
                val brivoFragment = BrivoEngageFragment.newInstance(device)
                (activity as? FragmentNavMap)?.startMenuFragment(brivoFragment,BrivoEngageFragment.TAG)
            }
        }
    }

    private fun testNotImplemented(activity: FragmentActivity, device: Device) {
        // Inform the user that the testing of this device type has not been implemented
        (activity as? SnackBarMap.topBanner)?.displayTopBanner(
                message = "The test for this device type has not been implemented",
                error = true
        )
    }

    private fun testLight(activity: FragmentActivity, device: Light) {
        // TODO: Test lights
    }
}
