/*
 * Checks how RefrigeratorControlPresenter turns a Refrigerator into calls on its view, using
 * Screen, an IRefrigeratorControl that writes a line into shown for each call it records.
 * refrigerator() builds each device by parsing JSON with Gson, so a test picks the id, name and
 * module temperatures and can leave the freezer out. Each test calls init first and then
 * onDeviceUpdated. It clears shown between steps so every assertion compares only the lines
 * written by the step before it.
 */
package ai.homebase.iot

import ai.homebase.common.model.Admin
import ai.homebase.common.model.Convertible
import ai.homebase.common.model.Filter
import ai.homebase.common.model.Freezer
import ai.homebase.common.model.Fridge
import ai.homebase.common.model.Refrigerator
import ai.homebase.common.model.RefrigeratorModule
import ai.homebase.common.model.RefrigeratorProperties
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.iot.appliance.fragment.IRefrigeratorControl
import ai.homebase.iot.appliance.presenter.RefrigeratorControlPresenter
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The refrigerator screen: the presenter turns the device it is given, and later updates of
 * the same device, into what the view shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = IotTestApp::class)
class RefrigeratorControlPresenterTest {
    /** Records what the presenter asks the screen to show. */
    private class Screen : IRefrigeratorControl {
        /**
         * Ordered log of view calls. Only the overrides that append to it can show up in
         * assertions, so a call to any other method passes unseen.
         */
        val shown = ArrayList<String>()
        override fun onInvalidUser() { shown += "invalid user" }
        override fun startTemperaturePicker(module: RefrigeratorModule) { shown += "picker ${module.targetTemperature}" }
        override fun startActivityLog(refrigerator: Refrigerator) {}
        override fun startReportIssue() {}
        override fun updateParentSettings() {}
        override fun setDeviceName(name: String) { shown += "name $name" }
        override fun setupListeners(device: Refrigerator) {}
        override fun setViewState(properties: RefrigeratorProperties) {}
        override fun showSettingUpdate(module: RefrigeratorModule) { shown += "updated ${module.targetTemperature}" }
        override fun showSettingsUpdatedFailure() { shown += "update failed" }
        override fun showPowerSaveModeUpdate(isEnabled: Boolean) {}
        override fun showProgressBar(module: RefrigeratorModule) {}
        override fun hideProgressBar(module: RefrigeratorModule) {}
        override fun refreshFilterStatus(device: Filter) {}
        /**
         * The isSingle flag is logged with the temperature. In these tests it is false while the
         * device has a freezer and true once the freezer is gone.
         */
        override fun refreshFridge(device: Fridge, isSingle: Boolean) { shown += "fridge ${device.targetTemperature} single=$isSingle" }
        override fun refreshFreezer(device: Freezer, isSingle: Boolean) { shown += "freezer ${device.targetTemperature} single=$isSingle" }
        override fun refreshConvertible(device: Convertible) {}
        override fun onDeviceHelpSelected() {}
    }

    /**
     * Parsed from JSON that sets only id. The first test passes it to init as the user, while the
     * second passes null instead.
     */
    private val admin = Gson().fromJson("""{"id":7}""", Admin::class.java)

    private fun refrigerator(id: String, name: String, fridge: Int, freezer: Int?): Refrigerator {
        // With no freezer, nothing is added and the JSON has no freezer key. Otherwise the leading
        // comma joins a freezer object after the fridge one: freezer = 0 adds
        // ,"freezer":{"target_temperature":0,"unit":"fahrenheit"}.
        val freezerJson = if (freezer == null) "" else ""","freezer":{"target_temperature":$freezer,"unit":"fahrenheit"}"""
        return Gson().fromJson(
            """{"id":"$id","name":"$name","properties":{"powerSave":false,
               "fridge":{"target_temperature":$fridge,"unit":"fahrenheit"}$freezerJson}}""",
            Refrigerator::class.java
        )
    }

    @Test
    fun anUpdateOfTheSameDeviceIsShownAndOthersAreIgnored() {
        val screen = Screen()
        val presenter = RefrigeratorControlPresenter(screen)
        // Device r-1 has both modules, so init logs the name, then the fridge, then the freezer,
        // each module with single=false.
        presenter.init(admin, refrigerator("r-1", "Kitchen", 37, 0), DeviceService.instance)
        assertEquals(listOf("name Kitchen", "fridge 37 single=false", "freezer 0 single=false"), screen.shown)

        screen.shown.clear()
        // Same id r-1 with a new name and no freezer: the name and fridge are logged again with
        // single=true, and no freezer line appears.
        presenter.onDeviceUpdated(refrigerator("r-1", "Kitchen fridge", 40, null))
        assertEquals(listOf("name Kitchen fridge", "fridge 40 single=true"), screen.shown)

        screen.shown.clear()
        // An update for another id, r-2, must leave the log empty, so the presenter matches
        // updates against the device it was given in init.
        presenter.onDeviceUpdated(refrigerator("r-2", "Garage", 33, 0))
        assertEquals(emptyList<String>(), screen.shown)
    }

    @Test
    fun noUserShowsTheInvalidUserState() {
        val screen = Screen()
        // With a null admin only the invalid-user call is made; the name and modules are never
        // shown.
        RefrigeratorControlPresenter(screen).init(null, refrigerator("r-1", "Kitchen", 37, 0), DeviceService.instance)
        assertEquals(listOf("invalid user"), screen.shown)
    }
}
