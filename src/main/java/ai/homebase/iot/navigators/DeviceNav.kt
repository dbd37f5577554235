/*
 * Navigation contract for device screens: fetching, saving, activity log, problem reports and FAQ
 * links.
 */
package ai.homebase.iot.navigators

import ai.homebase.common.model.Device

interface DeviceNav {
    fun getDevice(device: Device): Device?
    fun showActivityLog(device: Device)
    fun reportProblem()
    fun saveDevice(device: Device)
    fun onDeviceFAQSelected(url: String)
}
