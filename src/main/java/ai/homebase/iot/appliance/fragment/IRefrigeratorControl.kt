/*
 * Declares the view side of a refrigerator screen, organised by RefrigeratorModule: pickers,
 * progress and setting feedback each take the module they concern. Separate refresh calls render
 * the filter, fridge, freezer and convertible parts, and the fridge and freezer calls also take
 * isSingle. The other methods cover naming, listeners bound to a Refrigerator, power-save
 * feedback, activity log and issue navigation, and an invalid-user callback.
 */
package ai.homebase.iot.appliance.fragment

import ai.homebase.common.model.Convertible
import ai.homebase.common.model.Filter
import ai.homebase.common.model.Freezer
import ai.homebase.common.model.Fridge
import ai.homebase.common.model.Refrigerator
import ai.homebase.common.model.RefrigeratorModule
import ai.homebase.common.model.RefrigeratorProperties
import ai.homebase.iot.interfaces.IDeviceFAQ

interface IRefrigeratorControl : IDeviceFAQ {
    fun onInvalidUser()
    fun startTemperaturePicker(module: RefrigeratorModule)
    fun startActivityLog(refrigerator: Refrigerator)
    fun startReportIssue()
    fun updateParentSettings()
    fun setDeviceName(name: String)
    fun setupListeners(device: Refrigerator)
    fun setViewState(properties: RefrigeratorProperties)
    fun showSettingUpdate(module: RefrigeratorModule)
    fun showSettingsUpdatedFailure()
    fun showPowerSaveModeUpdate(isEnabled: Boolean)
    fun showProgressBar(module: RefrigeratorModule)
    fun hideProgressBar(module: RefrigeratorModule)
    fun refreshFilterStatus(device: Filter)
    fun refreshFridge(device: Fridge, isSingle: Boolean)
    fun refreshFreezer(device: Freezer, isSingle: Boolean)
    fun refreshConvertible(device: Convertible)
}
