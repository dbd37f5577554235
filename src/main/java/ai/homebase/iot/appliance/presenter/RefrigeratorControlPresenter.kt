/*
 * Drives a refrigerator's control screen through an IRefrigeratorControl view. init stores the
 * user, device and service, wires the view's listeners and draws each compartment, and
 * onDeviceUpdated runs init again when the matching device changes. Picker selections pass the
 * chosen compartment to the view, while the save methods post a new temperature or power-saver
 * flag through DeviceService on the io scheduler. Each result is written back into the held
 * Refrigerator and shown on the main thread. All requests go into one CompositeDisposable that
 * onPause disposes and onResume replaces, and init must succeed before any other method, since the
 * lateinit fields are read without checks.
 */
package ai.homebase.iot.appliance.presenter

import ai.homebase.common.HBAnalytics
import ai.homebase.common.Tools.Logger
import ai.homebase.common.model.Device
import ai.homebase.common.model.Refrigerator
import ai.homebase.common.model.Tenant
import ai.homebase.common.model.UserRole
import ai.homebase.common.ui.IDeviceUpdate
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.homebase.network.API.RefrigeratorPowerSaverRequest
import ai.homebase.homebase.network.API.RefrigeratorTemperatureRequest
import ai.homebase.iot.appliance.fragment.IRefrigeratorControl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class RefrigeratorControlPresenter(
        val mView: IRefrigeratorControl) : IDeviceUpdate {

    /**
     * Set only by init. If init returned early for a null user, any later call that reads these
     * fields throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceService: DeviceService
    private lateinit var refrigerator: Refrigerator
    private lateinit var user: UserRole
    /**
     * Holds every in-flight request. A disposed CompositeDisposable disposes anything added to it
     * at once, so onResume must install a fresh one before new requests can complete.
     */
    private var disposable: CompositeDisposable = CompositeDisposable()

    override fun onDeviceUpdated(device: Device) {
        // Updates for other devices are ignored. A matching update reuses the user and service
        // stored by the last successful init, so a listener firing before init throws.
        if (refrigerator.id == device.id)
            init(user, device, deviceService)
    }

    fun init(user: UserRole?, device: Device, service: DeviceService) {
        /*
        Initializes device data.
        Note RefrigeratorControlPresenter also serves as the device update listener.
         */
        if (user == null) {
            // Returns before any field is assigned, so the presenter stays uninitialised.
            mView.onInvalidUser()
            return
        }
        this.user = user
        // The cast throws ClassCastException for any Device that is not a Refrigerator.
        refrigerator = device as Refrigerator
        deviceService = service
        // setup all listeners
        mView.setupListeners(refrigerator)
        // Initialize View
        refreshViews(refrigerator)
    }

    fun onResume() {
        // Replaces the collection that onPause disposed, so requests made after resuming are not
        // cancelled on arrival.
        disposable = CompositeDisposable()
        mView.updateParentSettings()
    }

    fun onPause() {
        // Cancels pending requests, so their success and error callbacks, including
        // hideProgressBar, no longer run.
        disposable.dispose()
    }

    fun onFridgeTemperatureSelected() {
        val properties = refrigerator.properties
        // A refrigerator without a fridge compartment opens no picker.
        val fridge = properties.fridge ?: return
        mView.startTemperaturePicker(fridge)

    }

    fun onFreezerTemperatureSelected() {
        val freezer = refrigerator.properties.freezer ?: return
        mView.startTemperaturePicker(freezer)

    }

    fun onSingleTemperatureSelected() {
        val fridge = refrigerator.properties.fridge
        val freezer = refrigerator.properties.freezer
        // Single-compartment layout: the fridge wins when present. For example, with a fridge and
        // a freezer it opens the fridge picker, with only a freezer it opens the freezer picker,
        // and with neither it does nothing.
        when {
            fridge != null -> mView.startTemperaturePicker(fridge)
            freezer != null -> mView.startTemperaturePicker(freezer)
        }

    }

    fun onConvertibleTemperatureSelected() {
        val convertible = refrigerator.properties.convertible ?: return
        mView.startTemperaturePicker(convertible)
    }

    fun onActivityLogSelected() {
        mView.startActivityLog(refrigerator)
    }

    fun onReportAnIssueSelected() {
        mView.startReportIssue()
    }

    fun saveUpdatedFridgeTemperature(temperature: Int) {
        val fridge = refrigerator.properties.fridge ?: return
        mView.showProgressBar(fridge)

        // A tenant's id is sent as tenantId. Any other role's id is sent as adminId.
        val request = if (user is Tenant)
            RefrigeratorTemperatureRequest(temperature, fridge.units.name, "Fridge", tenantId = this.user.id)
        else
            RefrigeratorTemperatureRequest(temperature, fridge.units.name, "Fridge", adminId = this.user.id)

        // The post runs on the io scheduler and its callbacks run on the main thread. A response
        // with a null body counts as a failure, and a thrown error is logged and reported the same
        // way to the user.
        disposable.add(deviceService.postRefrigeratorModuleTemperature(refrigerator.id, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            response.body()?.also {
                                HBAnalytics.Appliance.Refrigerator.onTemperatureChange(HBAnalytics.StatusResult.Success)
                                // Stores the server's returned target, not the requested value, so
                                // the view shows what the server accepted. refreshViews then
                                // redraws every compartment from the shared refrigerator object.
                                fridge.targetTemperature = it.message.targetTemperature
                                refreshViews(this.refrigerator)
                                mView.showSettingUpdate((fridge))
                            } ?: run {
                                HBAnalytics.Appliance.Refrigerator.onTemperatureChange(HBAnalytics.StatusResult.Fail)
                                mView.showSettingsUpdatedFailure()
                            }

                            // Runs after both the success and null-body branches, so the spinner
                            // always clears once a response arrives.
                            mView.hideProgressBar(fridge)
                        },
                        {
                            Logger.error(it)
                            mView.showSettingsUpdatedFailure()
                            mView.hideProgressBar(fridge)
                        }
                ))
    }

    fun saveUpdatedFreezerTemperature(temperature: Int) {
        val freezer = refrigerator.properties.freezer ?: return
        mView.showProgressBar(freezer)
        val request =
                if (user is Tenant)
                    // Same request shape as the fridge save, labelled "Freezer". The analytics
                    // below are reported under the Freezer category.
                    RefrigeratorTemperatureRequest(temperature, freezer.units.name, "Freezer", tenantId = this.user.id)
                else
                    RefrigeratorTemperatureRequest(temperature, freezer.units.name, "Freezer", adminId = this.user.id)

        disposable.add(
                deviceService.postRefrigeratorModuleTemperature(refrigerator.id, request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { response ->
                                    val body = response.body()
                                    // Same null-body handling as the fridge save, written with an
                                    // explicit if instead of also/run.
                                    if (body != null) {
                                        HBAnalytics.Appliance.Freezer.onTemperatureChange(HBAnalytics.StatusResult.Success)
                                        // Mutates the freezer object held inside
                                        // refrigerator.properties, so the refreshViews call that
                                        // follows sees the new target.
                                        freezer.targetTemperature =
                                                body.message.targetTemperature
                                        refreshViews(this.refrigerator)
                                        mView.showSettingUpdate(freezer)
                                    } else {
                                        HBAnalytics.Appliance.Freezer.onTemperatureChange(HBAnalytics.StatusResult.Fail)
                                        mView.showSettingsUpdatedFailure()
                                    }

                                    mView.hideProgressBar(freezer)
                                },
                                {
                                    Logger.error(it)
                                    mView.showSettingsUpdatedFailure()
                                    mView.hideProgressBar(freezer)
                                }
                        )
        )
    }

    fun saveUpdatedConvertibleTemperature(temperature: Int) {
        val convertible = refrigerator.properties.convertible ?: return
        mView.showProgressBar(convertible)

        val request = if (user is Tenant)
            // Labelled "Convertible". The label, the units and the returned target all come from
            // the convertible compartment.
            RefrigeratorTemperatureRequest(temperature, convertible.units.name, "Convertible", tenantId = this.user.id)
        else
            RefrigeratorTemperatureRequest(temperature, convertible.units.name, "Convertible", adminId = this.user.id)

        disposable.add(deviceService.postRefrigeratorModuleTemperature(refrigerator.id, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            response.body()?.also {
                                HBAnalytics.Appliance.Convertible.onTemperatureChange(HBAnalytics.StatusResult.Success)
                                convertible.targetTemperature = it.message.targetTemperature
                                refreshViews(this.refrigerator)
                                mView.showSettingUpdate((convertible))
                            } ?: run {
                                HBAnalytics.Appliance.Convertible.onTemperatureChange(HBAnalytics.StatusResult.Fail)
                                mView.showSettingsUpdatedFailure()
                            }
                            mView.hideProgressBar(convertible)
                        },
                        {
                            Logger.error(it)
                            mView.showSettingsUpdatedFailure()
                            mView.hideProgressBar(convertible)
                        }
                ))
    }

    fun onPowerSaverSelected(isEnabled: Boolean) {
        // The tenant/admin choice matches the temperature saves. This request shows no progress
        // bar and reports no analytics.
        val request = if (user is Tenant) RefrigeratorPowerSaverRequest(isEnabled, tenantId = user.id)
        else RefrigeratorPowerSaverRequest(isEnabled, adminId = user.id)
        disposable.add(deviceService.postRefrigeratorPowerSaverMode(refrigerator.id, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response ->
                            response.body()?.also {
                                // Only the power-saver flag is updated and redrawn. refreshViews
                                // is not called, so the other compartment views are left as they
                                // were.
                                refrigerator.properties.powerSave = it.message.powerSaver
                                mView.showPowerSaveModeUpdate(it.message.powerSaver)
                            } ?: mView.showSettingsUpdatedFailure()
                        },
                        {
                            Logger.error(it)
                            mView.showSettingsUpdatedFailure()
                        }
                ))
    }

    private fun refreshViews(device: Refrigerator) {
        mView.setDeviceName(device.name)
        mView.setViewState(device.properties)

        val properties = device.properties
        // True whenever either the fridge or the freezer is missing. For example, a fridge-only
        // unit gets true and draws the fridge in single mode, while a unit with both compartments
        // gets false.
        val singleTemperature = properties.freezer == null || properties.fridge == null

        // Each compartment is drawn only if present. The convertible and filter views do not
        // depend on the single-temperature flag.
        properties.fridge?.also { mView.refreshFridge(it, singleTemperature) }
        properties.freezer?.also { mView.refreshFreezer(it, singleTemperature) }
        properties.convertible?.also { mView.refreshConvertible(it) }
        properties.filter?.also { mView.refreshFilterStatus(it) }

    }

}
