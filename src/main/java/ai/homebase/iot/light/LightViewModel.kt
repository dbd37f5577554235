/*
 * Drives the screen for one light. It keeps the Light being shown and sends on, off and colour
 * requests through the device service. After a successful reply it updates that same Light object
 * in place and republishes it through the light LiveData. Replies are observed on the Android main
 * thread, and every subscription goes into one CompositeDisposable that is disposed in onCleared.
 * The last non-zero slider intensity is kept and used as the default intensity for colour picks.
 */
package ai.homebase.iot.light

import ai.homebase.common.HBAnalytics
import ai.homebase.common.Network.response.PostLightColorResponse
import ai.homebase.common.Network.response.PostLightStatusResponse
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.model.Light
import ai.homebase.common.model.Tenant
import ai.homebase.common.model.UserRole
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.homebase.network.API.LightColorRequest
import ai.homebase.homebase.network.UserRequest
import ai.homebase.iot.R
import android.app.Application
import android.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale

class LightViewModel(
    val app: Application, device: Light, private val user: UserRole
) : AndroidViewModel(app) {

    /**
     * Callbacks change this object in place, so observers of light see a change only when
     * light.value is set again.
     */
    var device: Light = device
    val light = MutableLiveData<Light>()
    val lightIntensity = MutableLiveData<String>()

    private val deviceService = DeviceService.instance
    private val compositeDisposable = CompositeDisposable()

    /**
     * Starts at the device's stored intensity and then holds the last non-zero slider value given
     * to onLightIntensityChange.
     */
    private var intensityDelta = device.properties.intensity
    /**
     * Set only by the packed-colour overload and cleared by either reply path of the four-argument
     * overload, so a new pick is ignored while one is in flight.
     */
    private var isSettingColor = false

    init {
        light.value = device
    }

    val isLightOn
        get() = device.isOn

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }

    fun onLightIntensityChange(intensity: Int) {
        // Zero turns the light off. Any other value is remembered and then either switches the
        // light on or, if it is already on, refreshes the label.
        if (intensity == 0) {
            onLightOffSelected()
        } else {
            intensityDelta = intensity
            if (device.isOff) {
                onLightOnSelected()
            } else {
                // The label uses the intensity stored on the device, which changes only after a
                // colour request succeeds, not the value just passed in.
                lightIntensity.value = String.format(
                    Locale.getDefault(),
                    "%s %s %d%s",
                    app.getString(R.string.on),
                    app.getString(R.string.single_dot),
                    device.properties.intensity,
                    app.getString(R.string.percent_sign)
                )
            }
        }
    }

    /**
     * The name changes locally only; no request is sent.
     */
    fun onUpdateName(newName: String) {
        device.name = newName
        light.value = device
    }

    fun onLightOnSelected(status: ((ApiResult) -> Unit)? = null) {
        // Tenants pass their id as the second argument, while other roles pass it as the third,
        // with null in between.
        val request = if (user is Tenant) UserRequest(user.accessToken, user.id)
        else UserRequest(user.accessToken, null, user.id)
        // Callers get InProgress before the request, and later Success or Failure from the
        // callbacks below.
        status?.invoke(ApiResult.InProgress)
        compositeDisposable.add(
            deviceService.postLightOn(device.id, request).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeWith(object : CallbackWrapper<PostLightStatusResponse>() {
                override fun onSuccess(body: PostLightStatusResponse) {
                    super.onSuccess(body)
                    HBAnalytics.Switch.onStatusChange(HBAnalytics.StatusOnOff.On)
                    // Success(true) is reported even when the reply says the light is not on; only
                    // the local update depends on it.
                    if (body.isOn()) {
                        device.properties.power = 100
                        // A stored intensity of 5 or less, such as 3, is resent as 80 with the
                        // current hue, saturation and brightness. The stored value becomes 80 only
                        // when that colour request succeeds.
                        if (device.properties.intensity <= 5)
                            onSetLightColor(
                                device.properties.hue, device.properties.saturation,
                                device.properties.brightness, 80
                            )
                        light.value = device
                    }
                    status?.invoke(ApiResult.Success(true))
                }

                override fun onFailure() {
                    super.onFailure()
                    status?.invoke(ApiResult.Failure)
                }
            })
        )
    }

    fun onLightOffSelected(status: ((ApiResult) -> Unit)? = null) {
        val request = if (user is Tenant) UserRequest(user.accessToken, user.id)
        else UserRequest(user.accessToken, null, user.id)
        status?.invoke(ApiResult.InProgress)
        compositeDisposable.add(
            deviceService.postLightOff(device.id, request).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeWith(object : CallbackWrapper<PostLightStatusResponse>() {
                override fun onSuccess(body: PostLightStatusResponse) {
                    super.onSuccess(body)
                    HBAnalytics.Switch.onStatusChange(HBAnalytics.StatusOnOff.Off)
                    // Power is set to 0 only when the reply confirms off, but Success(false) is
                    // reported either way.
                    if (!body.isOn()) {
                        device.properties.power = 0
                        light.value = device
                    }
                    status?.invoke(ApiResult.Success(false))
                }

                override fun onFailure() {
                    super.onFailure()
                    status?.invoke(ApiResult.Failure)
                }
            })
        )
    }

    fun onSetLightColor(selectedColor: Int, intensity: Int = intensityDelta) {
        if (isSettingColor) return
        isSettingColor = true

        val hsv = FloatArray(3)
        Color.colorToHSV(selectedColor, hsv)
        // Hue and brightness are sent as whole numbers, saturation as a fraction
        val hue = hsv[0].toInt()
        val sat = hsv[1]
        // HSV value is 0..1 and brightness a percentage. For example, value 0.6 gives 60 and
        // Color.RED (0, 1, 1) gives hue 0, saturation 1.0, brightness 100.
        val brightness = (hsv[2] * 100).toInt()
        onSetLightColor(hue, sat, brightness, intensity)
    }

    fun onSetLightColor(hue: Int, saturation: Float, brightness: Int, intensity: Int) {
        // This request carries only the user id, not the access token used by the on and off
        // requests.
        val request = LightColorRequest(user.id, hue, saturation, brightness, intensity)
        compositeDisposable.add(deviceService.postLightColor(device.id, request).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribeWith(object : CallbackWrapper<PostLightColorResponse>() {
            override fun onSuccess(body: PostLightColorResponse) {
                super.onSuccess(body)
                HBAnalytics.Switch.onDimmerChange(HBAnalytics.StatusResult.Success)
                // Properties are copied from the values that were sent, not from the reply body.
                device.properties.apply {
                    this.hue = hue
                    this.saturation = saturation
                    this.brightness = brightness
                    this.intensity = intensity
                }
                light.value = device
                isSettingColor = false
            }

            // On failure the stored colour properties keep their previous values.
            override fun onFailure() {
                isSettingColor = false
                HBAnalytics.Switch.onDimmerChange(HBAnalytics.StatusResult.Fail)
            }
        }))
    }
}
