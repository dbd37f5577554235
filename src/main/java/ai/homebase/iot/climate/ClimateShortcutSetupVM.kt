/*
 * Collects the answers from the shortcut setup steps and publishes them as one result.
 * setShortcutType starts a session and clears earlier answers, the setters fill in mode,
 * temperature and fan speed, and setupComplete emits the result to climateSetting observers.
 */
package ai.homebase.iot.climate

import ai.homebase.common.ClimateShortCutSetting
import ai.homebase.common.enums.ClimateFanSpeed
import ai.homebase.common.enums.ClimateMode
import ai.homebase.common.ui.base.BaseVM
import androidx.lifecycle.MutableLiveData

class ClimateShortcutSetupVM : BaseVM() {
    enum class ShortcutType {
        Home, Away, Night
    }

    private lateinit var shortcutType: ShortcutType
    private var temperature: Int = 0
    private var mode: ClimateMode? = null
    private var fanSpeed: ClimateFanSpeed? = null

    data class ClimateSetupResult(
        val type: ShortcutType,
        val settings: ClimateShortCutSetting
    )

    val climateSetting = MutableLiveData<ClimateSetupResult?>()

    fun setMode(mode: ClimateMode) {
        this.mode = mode
    }

    fun getMode(): ClimateMode? = mode

    fun setTemperature(temp: Int) {
        temperature = temp
    }

    fun setFanSpeed(fanSpeed: ClimateFanSpeed) {
        this.fanSpeed = fanSpeed
    }

    /**
     * Without a chosen mode there is no usable setting, so null is posted. shortcutType must have
     * been set first, or reading the lateinit field throws.
     */
    fun setupComplete() {
        mode?.let {
            val setting = ClimateShortCutSetting(it, temperature, fanSpeed)
            climateSetting.value = ClimateSetupResult(shortcutType, setting)
        } ?: run {
            climateSetting.value = null
        }
    }

    fun setShortcutType(type: ShortcutType) {
        shortcutType = type
        mode = null
        temperature = 0
        fanSpeed = null
    }
}
