/*
 * Holds the device shown on the climate screen and sends mode, fan speed and goal temperature
 * changes for it. init must run first to set the device and user that the requests use. Each
 * change reports InProgress through the caller's status callback and posts to DeviceService. On
 * success it writes the returned value into the device and republishes it through deviceState,
 * with results arriving on the main thread. Subscriptions are added to compositeDisposable.
 */
package ai.homebase.iot.climate

import ai.homebase.common.HBAnalytics
import ai.homebase.common.Network.response.PostClimateResponse
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.enums.ClimateFanSpeed
import ai.homebase.common.enums.ClimateMode
import ai.homebase.common.model.Device
import ai.homebase.common.model.IClimateModel
import ai.homebase.common.model.User
import ai.homebase.common.ui.base.BaseVM
import ai.homebase.homebase.network.API.ClimateRequest
import ai.homebase.homebase.network.API.DeviceService
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ClimateVM(private val deviceService: DeviceService = DeviceService.instance) : BaseVM() {
    /**
     * Observed by the screen, it receives the same device object again after each successful
     * update.
     */
    val deviceState = MutableLiveData<Device>()
    private lateinit var user: User
    private lateinit var device: Device

    /**
     * Must be called before any update, because user and device are lateinit and reading them
     * earlier throws.
     */
    fun init(device: Device, user: User) {
        deviceState.value = device
        this.device = device
        this.user = user
    }

    /**
     * Sends the mode's value together with the user id. Its success result carries Unit, while the
     * other updates carry the response body.
     */
    fun updateMode(mode: ClimateMode, status: (ApiResult) -> Unit) {
        val userId = user.userId
        val climateRequest = ClimateRequest(mode.value, userId)
        status(ApiResult.InProgress)
        compositeDisposable.add(
            deviceService.postClimateMode(device.id, climateRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<PostClimateResponse>() {
                    override fun onSuccess(body: PostClimateResponse) {
                        HBAnalytics.Climate.onModeChange(true)
                        // After success is reported, the mode is copied from the response into the
                        // device, which must implement IClimateModel or the cast throws.
                        status(ApiResult.Success(Unit))

                        (device as IClimateModel).setMode(body.message.mode)
                        deviceState.setValue(device)
                    }

                    override fun onFailure() {
                        HBAnalytics.Climate.onModeChange(false)
                        status(ApiResult.Failure)
                    }
                })
        )
    }

    /**
     * Unlike the mode and temperature updates, this sends no analytics event here, and status
     * receives the response body on success.
     */
    fun updateFanSpeed(fanSpeed: ClimateFanSpeed, status: (ApiResult) -> Unit) {
        status(ApiResult.InProgress)

        val userId = user.userId
        val body = ClimateRequest(tenantId = userId, fanSpeed = fanSpeed.value)

        compositeDisposable.add(
            deviceService.postClimateFanSpeed(device.id, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<PostClimateResponse>() {
                    override fun onSuccess(body: PostClimateResponse) {
                        super.onSuccess(body)
                        (device as IClimateModel).setFan(body.message.fan)
                        deviceState.setValue(device)
                        status(ApiResult.Success(body))
                    }

                    override fun onFailure() {
                        super.onFailure()

                        status(ApiResult.Failure)
                    }
                })
        )
    }

    /**
     * Chooses the endpoint by mode: the given mode if there is one, otherwise the device's current
     * mode. Heat posts a heat goal and Cool posts a cool goal; for any other mode no request is
     * sent and status is never called. For example, with mode null and the device in Cool, newTemp
     * goes to postClimateCoolGoal.
     */
    fun updateTemperature(newTemp: Int, mode: ClimateMode? = null, status: (ApiResult) -> Unit) {
        val userId = user.userId
        val body = ClimateRequest(tenantId = userId, temperature = newTemp)
        val deviceMode = mode ?: (device as IClimateModel).getMode()

        when (deviceMode) {
            ClimateMode.Heat -> {
                updateHeatGoalTemp(body, status)
            }
            ClimateMode.Cool -> {
                updateColdGoalTemp(body, status)
            }
            else -> {}
        }
    }

    /**
     * On success only the cool goal from the response is stored, and the heat goal is left
     * unchanged.
     */
    private fun updateColdGoalTemp(body: ClimateRequest, status: (ApiResult) -> Unit) {
        status(ApiResult.InProgress)
        compositeDisposable.add(
            deviceService.postClimateCoolGoal(device.id, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<PostClimateResponse>() {
                    override fun onSuccess(body: PostClimateResponse) {
                        HBAnalytics.Climate.onTemperatureChange(true)

                        (device as IClimateModel).setCool(body.message.coolTemperature)
                        deviceState.setValue(device)
                        status(ApiResult.Success(body))
                    }

                    override fun onFailure() {
                        super.onFailure()

                        HBAnalytics.Climate.onTemperatureChange(false)
                        status(ApiResult.Failure)
                    }
                })
        )
    }

    /**
     * Mirrors updateColdGoalTemp for the heat goal, storing heatTemperature from the response.
     */
    private fun updateHeatGoalTemp(body: ClimateRequest, status: (ApiResult) -> Unit) {
        status(ApiResult.InProgress)
        compositeDisposable.add(
            deviceService.postClimateHeatGoal(device.id, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<PostClimateResponse>() {
                    override fun onSuccess(body: PostClimateResponse) {
                        HBAnalytics.Climate.onTemperatureChange(true)

                        (device as IClimateModel).setHeat(body.message.heatTemperature)
                        deviceState.setValue(device)
                        status(ApiResult.Success(body))
                    }

                    override fun onFailure() {
                        super.onFailure()

                        HBAnalytics.Climate.onTemperatureChange(false)
                        status(ApiResult.Failure)
                    }
                })
        )
    }
}
