/*
 * Declares what a washer control screen must be able to do: show washer and mini states with
 * remaining and completion times, show and hide a progress bar, show start, stop and not-available
 * dialogs and messages, and open the activity log or maintenance screen for a Device. It adds
 * these to IDeviceFAQ.
 */
package ai.homebase.iot.appliance.fragment

import ai.homebase.common.model.Device
import ai.homebase.common.model.Washer
import ai.homebase.common.model.WasherModule
import ai.homebase.iot.interfaces.IDeviceFAQ

interface IWasherControl : IDeviceFAQ {
    fun setupListeners()
    fun updateParentSettings()
    fun onInvalidUser()
    fun setWasherState(state: String)
    fun setDeviceName(name: String)
    /**
     * Both times arrive as ready-made strings, so callers format them before calling the
     * in-progress and paused setters.
     */
    fun setWasherStateInProgress(washer: WasherModule, timeRemaining: String, timeComplete: String)
    fun setWasherStatePaused(washer: WasherModule, timeRemaining: String, timeComplete: String)
    fun setMiniStateInProgress(mini: WasherModule, timeComplete: String)
    fun setMiniStateStandBy()
    fun setMiniStateComplete()
    fun showProgressBar(isDark: Boolean)
    fun hideProgressBar()
    fun showMiniWasherStartDialog()
    fun showMiniWasherStopDialog()
    fun showMiniNotAvailableDialog()
    fun refreshWasherView(isOn: Boolean, isRemoteEnabled: Boolean)
    fun showStartCycleMessage()
    fun showStopCycleMessage()
    fun updateDevice(washer: Washer)
    fun setupDeviceViews(isOn: Boolean, isRemoteEnabled: Boolean)
    fun showActivityLog(device: Device)
    fun showCreateMaintenance(device: Device)
    fun hideMini()
}
