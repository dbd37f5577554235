/*
 * Holds one building's device lists for an admin screen and reports changes through two LiveEvent
 * streams. fetchDevices zips the shared and non-shared device requests into a BuildingDevices
 * snapshot, which init, updateDevice and both getDevice overloads later read. fetchDevice adds
 * lock properties to one device, remembers it as the last selected and emits a DeviceState, and
 * fetchUpdateLastDevice re-requests that remembered device as a ViewState.DeviceUpdate. Every Rx
 * subscription is added to compositeDisposable.
 */
package ai.homebase.admin.ui.main

import ai.homebase.admin.ui.main.adapter.BuildingDeviceAdapter
import ai.homebase.common.ioScope
import ai.homebase.common.uiScope
import ai.homebase.common.Network.API.AdminService
import ai.homebase.common.Network.response.GetBuildingDevicesResponse
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.Tools.Logger
import ai.homebase.common.Util.LiveEvent
import ai.homebase.common.extensions.updated
import ai.homebase.common.model.Building
import ai.homebase.common.model.Device
import ai.homebase.common.model.Lock
import ai.homebase.common.model.User
import ai.homebase.common.ui.base.BaseVM
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.homebase.network.Response.GetDeviceByIdResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch
import retrofit2.Response

class BuildingDeviceViewModel : BaseVM() {

    /**
     * Init before any fetch, Loading while fetching, DeviceUpdate for one changed device, Complete
     * with the whole snapshot, Error from the zipped request.
     */
    sealed class ViewState {
        object Init : ViewState()
        object Loading : ViewState()
        data class DeviceUpdate(val device: Device) : ViewState()
        data class Complete(val devices: BuildingDevices) : ViewState()
        data class Error(val throwable: Throwable) : ViewState()
    }

    /**
     * Results of fetchDevice; Unknown is written straight after Complete, so the stream's value
     * does not keep holding that old result.
     */
    sealed class DeviceState {
        object Unknown : DeviceState()
        data class Complete(val device: Device) : DeviceState()
        data class Error(val throwable: Throwable) : DeviceState()
    }

    /**
     * Set when a fetch starts rather than when it succeeds, so after a failed fetch,
     * updateBuilding with the same building id still returns early.
     */
    private var currentBuilding   : Building? = null
    /**
     * Written only by a successful fetchDevice; while null, fetchUpdateLastDevice does nothing.
     */
    private var lastSelectedDevice: Device?   = null

    var viewState : LiveEvent<ViewState>   = LiveEvent()
    var deviceState: LiveEvent<DeviceState> = LiveEvent()

    private var buildingDevices = BuildingDevices()

    private val adminService = AdminService.getInstance()

    fun init() {
        Logger.error("Init(...)")

        // A null value means nothing has been emitted yet; otherwise the cached snapshot is
        // emitted again.
        viewState.value = if (viewState.value == null) ViewState.Init
                          else ViewState.Complete(buildingDevices)
    }

    fun updateBuilding(building: Building, user: User) {
        // Don't update if this is the same building...
        if (building.id == currentBuilding?.id) return

        fetchDevices(building, user)
    }

    fun updateDevice(device: Device) {
        // The shared list is searched first, then the unit list; a null list or a missing id gives
        // -1, and a device in neither list is dropped with no emission.
        var index = buildingDevices.building?.indexOfFirst { it.id == device.id } ?: -1

        if (index >= 0) {
            // We found the specified device; update it.
            buildingDevices.building =
                    buildingDevices.building?.run { updated(index, device) }

            viewState.value = ViewState.DeviceUpdate(device)
            return
        }

        index = buildingDevices.unit?.indexOfFirst { it.id == device.id } ?: -1
        if (index >= 0) {
            // We found the specified device; update it.
            buildingDevices.unit =
                    buildingDevices.unit?.run { updated(index, device) }

            viewState.value = ViewState.DeviceUpdate(device)
        }
    }

    /**
     * If the id is in both lists, the shared entry wins; null when neither list has it.
     */
    fun getDevice(device: Device): Device? {
        return buildingDevices.building?.firstOrNull {
            it.id == device.id
        } ?: buildingDevices.unit?.firstOrNull {
            it.id == device.id
        }
    }

    fun getDevice(deviceId: String): Device? {
        return buildingDevices.building?.firstOrNull {
            it.id == deviceId
        } ?: buildingDevices.unit?.firstOrNull {
            it.id == deviceId
        }
    }

    /**
     * Both the first returned device and the passed device must be Lock, or the casts throw. Only
     * the passed object gets the properties, so the cached lists change only if they hold that
     * same instance.
     */
    fun fetchDevice(device: Device, user: User, listener: BuildingDeviceAdapter.CallbackComplete) {
        val disposable = DeviceService.instance
                .getDeviceById(device.id, user.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<GetDeviceByIdResponse>() {
                    override fun onSuccess(body: GetDeviceByIdResponse) {
                        super.onSuccess(body)

                        (body.deviceList!![0] as Lock)
                                .apply {
                                    // Add in the device-specific properties.
                                    (device as Lock).properties = properties
                                }
                        lastSelectedDevice = device
                        listener.onComplete()

                        // The listener runs before the DeviceState is set.
                        deviceState.value = DeviceState.Complete(device)
                        deviceState.value = DeviceState.Unknown
                    }

                    override fun onFailure() {
                        super.onFailure()

                        // On failure the listener is not called and lastSelectedDevice is kept.
                        deviceState.value =
                                DeviceState.Error(Throwable("Failed to retrieve lock information"))
                    }
                })

        compositeDisposable.add(disposable)
    }

    /**
     * The body runs on ioScope, while Loading is set in a separate uiScope launch.
     */
    fun fetchDevices(building: Building, user: User) = ioScope.launch {
        uiScope.launch {
            viewState.value = ViewState.Loading
        }

        currentBuilding = building

        // Set to empty the existing when fetching new ones.
        buildingDevices = BuildingDevices()

        val buildingObservable = adminService.getSharedBuildingDevices(building.id, user.userId)
        val unitObservable     = adminService.getNonSharedBuildingDevices(building.id, user.userId)

        // zip emits only after both requests answer, and an error from either one becomes
        // ViewState.Error. A response with no body counts as an empty list, not as an error. For
        // example, 2 shared and 1 unit device with updateRequired give totalUpdatesPending = 3.
        val single =
                Observable.zip(buildingObservable, unitObservable,
                        BiFunction { t1: Response<GetBuildingDevicesResponse>, t2: Response<GetBuildingDevicesResponse> ->
                            val buildingDevices     = t1.body()?.run { this.devices } ?: listOf()
                            val unitDevices         = t2.body()?.run { this.devices } ?: listOf()
                            val totalUpdatesPending =
                                    buildingDevices.count { it.updateRequired } + unitDevices.count { it.updateRequired }

                            // The cache is replaced inside the zip function, on the thread that
                            // emits, before the result reaches the main thread.
                            this@BuildingDeviceViewModel.buildingDevices =
                                    BuildingDevices(buildingDevices, unitDevices, totalUpdatesPending)

                            this@BuildingDeviceViewModel.buildingDevices
                        })

        val disposable = single
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { buildingDevices ->
                            viewState.value = ViewState.Complete(buildingDevices)
                        },
                        Consumer { throwable ->
                            viewState.value = ViewState.Error(throwable)
                        }
                )

        compositeDisposable.add(disposable)
    }

    /**
     * The refreshed device is emitted as a DeviceUpdate but is not written back into
     * buildingDevices. No onFailure is overridden, so CallbackWrapper alone handles errors.
     */
    fun fetchUpdateLastDevice(userId: Int) = ioScope.launch {
        lastSelectedDevice?.let {
            val disposable = DeviceService.instance
                    .getDeviceById(it.id, userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<GetDeviceByIdResponse>() {
                        override fun onSuccess(body: GetDeviceByIdResponse) {
                            super.onSuccess(body)

                            val device = body.deviceList!!.first()
                            viewState.value = ViewState.DeviceUpdate(device)
                        }
                    })

            compositeDisposable.add(disposable)
        }
    }
}
