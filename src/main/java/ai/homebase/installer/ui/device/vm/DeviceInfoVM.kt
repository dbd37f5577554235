/*
 * Holds one cached Device for a device-info screen and wraps two DeviceService calls around it.
 * updateDevice seeds the cache. updateDeviceName renames the device on the server and, on success,
 * renames the cached copy. getUpdatedDevice refetches the device by id and replaces the cache.
 * Both network methods report through a status callback: InProgress first, then Success or Failure
 * on the Android main thread, while getAccessInfo only formats a label from a device's hubs and a
 * unit list.
 */
package ai.homebase.installer.ui.device.vm

import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.BaseResponse
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.model.Device
import ai.homebase.common.model.Tenant
import ai.homebase.common.model.User
import ai.homebase.common.model.interface_.ISpace
import ai.homebase.common.ui.base.BaseAndroidVM
import ai.homebase.common.ui.base.getString
import ai.homebase.homebase.network.API.DeviceNameRequest
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.homebase.network.Response.GetDeviceByIdResponse
import ai.homebase.installer.R

import android.app.Application

import io.reactivex.android.schedulers.AndroidSchedulers

class DeviceInfoVM(
    app: Application
) : BaseAndroidVM(app) {

    private val deviceApi = DeviceService.instance

    /**
     * Cached device: null until updateDevice is called, and null again after a refetch returns an
     * empty list; the network callbacks write to this field, never to the device argument.
     */
    var device: Device? = null

    fun updateDevice(device: Device) {
        this.device = device
    }

    // Single hub: name of the unit owning it; all units' hubs: global; otherwise the unit count
    fun getAccessInfo(device: Device, unitList: ArrayList<ISpace>): String {
        // Null hubs fall through to no_access. The single-hub case is tested before the
        // equal-to-unit-count case, so 1 hub with 1 unit shows the unit name, not global. Example:
        // 3 hubs against 5 units gives the formatted count 3, and 0 hubs against 2 units reaches
        // no_access, while an empty hub list against an empty unit list matches the size check and
        // yields global.
        return device.hubs?.let { hub ->
            when {
                hub.size == 1 -> {
                    // Matches the hub id against each unit's spaceHub id; when no unit matches,
                    // the result is no_access.
                    unitList.find { it.spaceHub?.id == hub.get(0).id }?.name ?: getString(R.string.no_access)
                }
                hub.size == unitList.size -> getString(R.string.global)
                hub.size > 1 -> {
                    String.format(
                        getString(R.string.formatted_num_units),
                        hub.size
                    )
                }
                else -> getString(R.string.no_access)
            }
        } ?: getString(R.string.no_access)
    }

    fun updateDeviceName(
        device: Device,
        user: User?,
        deviceName: String,
        status: (ApiResult) -> Unit
    ) {
        // With a null user nothing happens, and status is never invoked.
        user?.let { nonNullUser ->
            status.invoke(ApiResult.InProgress)

            // A tenant sends its id as tenant_id; every other user type sends it as admin_id.
            // Only one of the two is set.
            val request = when {
                nonNullUser.typedUser is Tenant -> {
                    DeviceNameRequest(
                        name = deviceName,
                        tenantId = nonNullUser.userId
                    )
                }
                else -> {
                    DeviceNameRequest(
                        name = deviceName,
                        adminId = nonNullUser.userId
                    )
                }
            }

            // The subscription goes into the inherited compositeDisposable, and observeOn moves
            // both callbacks to the main thread, so status handlers can update UI.
            compositeDisposable.add(
                deviceApi.putDeviceName(device.id, request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<BaseResponse>() {
                        override fun onSuccess(body: BaseResponse) {
                            super.onSuccess(body)
                            // Only the cached device is renamed, and only if one is cached; the
                            // device passed in keeps its old name.
                            this@DeviceInfoVM.device?.name = deviceName
                            status.invoke(ApiResult.Success(body))
                        }

                        override fun onFailure() {
                            super.onFailure()
                            status.invoke(ApiResult.Failure)
                        }
                    })
            )
        }
    }

    fun getUpdatedDevice(
        device: Device,
        user: User?,
        status: (ApiResult) -> Unit
    ) {
        user?.let { nonNullUser ->
            status.invoke(ApiResult.InProgress)

            // The request uses the device's id together with the user's id.
            compositeDisposable.add(
                deviceApi.getDeviceById(device.id, nonNullUser.userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<GetDeviceByIdResponse>() {
                        override fun onSuccess(body: GetDeviceByIdResponse) {
                            super.onSuccess(body)
                            // The whole cache is replaced with the first returned device, or with
                            // null when the list is empty, before Success is reported.
                            this@DeviceInfoVM.device = body.deviceList.firstOrNull()
                            status.invoke(ApiResult.Success(body))
                        }

                        override fun onFailure() {
                            super.onFailure()
                            status.invoke(ApiResult.Failure)
                        }
                    })
            )
        }
    }
}
