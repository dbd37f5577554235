/*
 * Declares the dryer view that DryerControlFragment implements and passes to
 * DryerControlPresenter. It covers power and cycle rendering, the loading indicator, saving, and
 * navigation. refreshViewState defaults endTime and timeRemaining to null.
 */
package ai.homebase.iot.appliance.fragment

import ai.homebase.common.model.Device
import ai.homebase.common.model.Dryer
import ai.homebase.common.model.DryerProperties
import ai.homebase.iot.interfaces.IDeviceFAQ

interface IDryerControl : IDeviceFAQ {
    fun updateParentSettings()
    fun setupDeviceViews(dryer: Dryer)
    fun refreshViews(dryer:DryerProperties)
    fun refreshViewState(state: String, endTime:String? = null, timeRemaining:String? = null)
    fun setupListeners()
    fun saveDevice(device: Device)
    fun showProgressBar(isDark: Boolean)
    fun onInvalidUser()
    fun hideProgressBar()
    fun showActivityLog(device: Device)
    fun showCreateMaintenance(device: Device)
}
