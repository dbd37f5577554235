/*
 * Declares what a dishwasher control view offers: status with optional door state, in-progress
 * timing, name, listeners, activity log and issue reporting.
 */
package ai.homebase.iot.appliance.fragment

import ai.homebase.common.model.Device
import ai.homebase.iot.interfaces.IDeviceFAQ

interface IDishwasherControl : IDeviceFAQ {
    fun updateParentSettings()
    fun setStatus(state: String, doorStatus: String? = null)
    fun setDeviceName(name: String)
    fun setupListeners()
    fun setStatusInProgress(endTime: String, timeRemaining: String)
    fun showActivityLog(device: Device)
    fun showCreateMaintenance(device: Device)
}
