/*
 * Shows one climate device, either a thermostat or an air conditioner, and lets the user change
 * its mode, goal temperature and fan speed or run a saved shortcut. The device comes in as a
 * Parcelable argument and is read in onCreateView. onStart then wires the click listeners and
 * observes the view model's deviceState; each emission replaces the held device and redraws the
 * status text, the mode buttons, the temperature button and the fan and humidity rows. User
 * actions go through ClimateVM update calls, whose ApiResult callbacks mostly just start and stop
 * loading indicators, so the screen content changes only when deviceState emits again. Shortcuts
 * come from user preferences, cached in updateParentSettings for taps and read again in
 * refreshShortcuts for visibility.
 */
package ai.homebase.iot.climate.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.ClimateShortCutSetting
import ai.homebase.common.ClimateShortCuts
import ai.homebase.common.HBAnalytics
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.cv.enums.ButtonStyle
import ai.homebase.common.enums.ClimateFanSpeed
import ai.homebase.common.enums.ClimateMode
import ai.homebase.common.enums.ClimateUnit
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.model.Device
import ai.homebase.common.model.IClimateModel
import ai.homebase.common.model.Thermostat
import ai.homebase.common.model.User
import ai.homebase.common.services.HapticService
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.iot.R
import ai.homebase.iot.climate.ClimateVM
import ai.homebase.iot.climate.dialog.FanSpeedPicker
import ai.homebase.iot.climate.dialog.FanSpeedPickerListener
import ai.homebase.iot.climate.dialog.TemperaturePicker
import ai.homebase.iot.cv.ClimateButton
import ai.homebase.iot.navigators.DeviceNav

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_climate.*
import kotlinx.android.synthetic.main.fragment_climate.view.*

class ClimateFragment : BackPressFragment() {

    // Resolved on first use, which is the first access to climateVM. Throws if the application has
    // no user at that point.
    private val user: User by lazy { (ApplicationProxy.getApplication().user ?: throw NullPointerException()) }
    // Set from the arguments in onCreateView and replaced on every deviceState emission. Nearly
    // every method casts it to IClimateModel, so the device passed in must implement that
    // interface or those casts throw ClassCastException.
    private lateinit var device: Device
    // Assigned only in updateParentSettings, with an empty ClimateShortCuts as fallback, so that
    // method must run before any shortcut tap reads this property.
    lateinit var climateShortcuts: ClimateShortCuts

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without a parent, so container is not used to resolve the root's
        // layout params. The result is stored in self, where the rest of the fragment looks up its
        // views.
        self = inflater.inflate(R.layout.fragment_climate, null)

        // Throws if the fragment was built without arguments, and the cast below also throws if
        // the CLIMATE_DEVICE key is missing. newInstance is the shown way to fill both.
        val parcel = arguments!!.getParcelable<Device>(CLIMATE_DEVICE)
        device = parcel as Device
        return self
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Analytics is keyed on the runtime class: only Thermostat is reported as a thermostat,
        // and every other device is counted as an air conditioner.
        when (device) {
            is Thermostat -> {
                HBAnalytics.ScreenViewed.onDeviceScreen(HBAnalytics.DeviceScreen.Thermostat)
            }
            else -> {
                HBAnalytics.ScreenViewed.onDeviceScreen(HBAnalytics.DeviceScreen.AirConditioner)
            }
        }

    }

    /**
     * By using activity.onDeviceFAQSelected, we can
     * change it depends upon parent activity.
     */
    fun onDeviceHelpSelected() {
        // Does nothing when the fragment is detached or the app has no configuration. The host
        // activity must implement DeviceNav. The same FAQ URL field is used for every device type.
        activity?.let {
            val appConfig = ApplicationProxy.getApplication().appConfiguration
            appConfig?.let { config ->
                (it as DeviceNav).onDeviceFAQSelected(config.faqs.homebaseLgAcFaqUrl)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Listeners are attached again on every start, not once per view.
        setupListeners()
        // Thermostats get no Auto button. Every other device shows it.
        when (device) {
            is Thermostat -> {
                buttonAuto.gone()
            }
            else -> {
                buttonAuto.visible()
            }
        }
        // onStart runs each time the screen returns to the foreground. Removing the old observers
        // first stops each new start from adding one more observer and redrawing the screen
        // several times per emission.
        climateVM.deviceState.removeObservers(this)
        climateVM.deviceState.observe(this, Observer<Device> {
            // Updating the field lets later click handlers and shortcut code see the latest mode,
            // fan speed and goals.
            device = it
            refreshUi(device)
            refreshView(device)
            self.climateButton.apply {
                val climateDevice = (device as IClimateModel)
                // The range comes from the Thermostat constants for every device type. The boolean
                // tells the button whether the device reports Fahrenheit.
                setCurrentTemperature(climateDevice.getTemperature(), Thermostat.MIN_TEMPERATURE, Thermostat.MAX_TEMPERATURE, null, climateDevice.getUnits() == ClimateUnit.Fahrenheit, device.name)
            }
        })

        self.climateButton.setClickListener(View.OnClickListener {
            // The picker opens only for modes other than Off and Auto, such as Heat or Cool. Off
            // and Auto both show the "mode is off" dialog.
            if ((device as IClimateModel).getMode() != ClimateMode.Off && (device as IClimateModel).getMode() != ClimateMode.Auto) {
                self.climateButton.showTemperaturePicker(childFragmentManager)
            } else {
                showDeviceIsOffDialog()
            }
        }, object : ClimateButton.TemperatureClickListener {
            override fun onTemperatureUpdate(newTemp: Int) {
                // No mode is passed, so the default null newMode is sent along with the picked
                // temperature.
                setGoalTemperature(newTemp)
            }
        })

        // The vibration happens even when the slot is empty. Visibility is set by refreshShortcuts
        // from the stored preferences, but this handler reads the copy cached in
        // updateParentSettings.
        self.shortcutHome.setOnClickListener {
            HapticService.doSingleShortVibrate(context)
            climateShortcuts.home?.let { shortCut -> executeShortcut(shortCut) }
        }

        self.shortcutAway.setOnClickListener {
            HapticService.doSingleShortVibrate(context)
            climateShortcuts.away?.let { shortCut -> executeShortcut(shortCut) }
        }

        self.shortcutNight.setOnClickListener {
            HapticService.doSingleShortVibrate(context)
            climateShortcuts.night?.let { shortCut -> executeShortcut(shortCut) }
        }

        self.lineClimateShortcutSetup.setOnClickListener {
            // Opens shortcut setup for the current device. Nothing happens if the activity does
            // not implement FragmentNavMap.
            val fragment = ClimateShortcutFragment.newInstance(this.device)

            (activity as? FragmentNavMap)?.let { mapping ->
                mapping.addFragment(
                    fragment,
                    this,
                    ClimateShortcutFragment.TAG
                )
            }
        }
    }

    // refreshUi does not depend on climateShortcuts, because refreshShortcuts reads the
    // preferences itself, so calling it before the assignment below is fine.
    override fun updateParentSettings() {
        refreshUi(device)
        climateShortcuts = ApplicationProxy.getApplication().userPreferences.climateShortcuts ?: ClimateShortCuts()
        activity?.let {
            // The help menu is added only for non-thermostat devices. For thermostats the toolbar
            // is given 0 as its options menu.
            val title = when (device) {
                is Thermostat -> getString(R.string.fragment_title_thermostat)
                else -> {
                    (it as ToolbarMap).setOptionsMenu(R.menu.menu_device_help) // Add the default menu Help.
                    getString(R.string.fragment_title_air_conditioner)
                }
            }
            (it as ToolbarMap).apply {
                setViewTitle(title)
                setNavigationIcon(R.drawable.homebase_navigation_back_black)
                if (device is Thermostat) setOptionsMenu(0)
            }
        }
    }

    /**
     * Setup listeners here.
     */
    fun setupListeners() {
        // Each mode button sends only its own mode. The device is redrawn when deviceState reports
        // the new state.
        self.buttonCool.setClickListener(View.OnClickListener { setModeCool() })
        self.buttonHeat.setClickListener(View.OnClickListener { setModeHeat() })
        self.buttonOff.setClickListener(View.OnClickListener { setModeOff() })
        self.buttonAuto.setClickListener(View.OnClickListener { setModeAuto() })
        hbDeviceLineLog.setOnClickListener(View.OnClickListener { showActivityLog(device) })
        hbDeviceLineMaintenance.setOnClickListener(View.OnClickListener { showCreateMaintenance(device) })

        hbDeviceLineFanSpeed.setOnClickListener(View.OnClickListener {
            // Devices that report no fan speed make this tap do nothing. refreshView hides the row
            // in that case anyway.
            val fanSpeed = (device as IClimateModel).getFanSpeed()

            fanSpeed?.let {
                if ((device as IClimateModel).getMode() == ClimateMode.Off) {
                    showDisableFanSpeedDialog()
                } else {
                    showFanSpeedPicker(it)
                }
            }
        })
    }

    private fun showFanSpeedPicker(currentSpeed: ClimateFanSpeed) {
        // The listener is added right after show(). The show transaction is committed
        // asynchronously, so the listener is in place before the user can pick a speed.
        val picker = FanSpeedPicker.newInstance(currentSpeed)
        picker.show(childFragmentManager, TemperaturePicker.TAG)
        picker.addPickerSelectListener(object : FanSpeedPickerListener {
            override fun onNewFanSpeedSelected(newSpeed: ClimateFanSpeed) {
                setFanSpeed(newSpeed)
            }
        })
    }

    /**
     * Update ui based device status
     *
     * @param climateDevice HB IoT Device object
     */
    private fun refreshUi(climateDevice: Device) {
        // The goal shown depends on the mode. In Heat with a heat goal of 72 and a current
        // temperature of 68, setDeviceStatus gets (Heat, 68, 72) and writes the currently text, 68
        // and the unit, followed by "dot heating_to 72" and the unit.
        val currentMode = (climateDevice as IClimateModel).getMode()
        val goalTemperature = when (currentMode) {
            ClimateMode.Heat -> (climateDevice as IClimateModel).getHeatTemperatureGoal()
            ClimateMode.Cool -> (climateDevice as IClimateModel).getCoolTemperatureGoal()
            else -> (climateDevice as IClimateModel).getTemperature()
        }
        setDeviceStatus(
            currentMode, (climateDevice as IClimateModel).getTemperature(),
            goalTemperature, climateDevice.getUnits()
        )
        // Passing false clears any spinner left on a mode button by a pending update.
        updateButtonStates(currentMode, false)
        refreshShortcuts()

        // setClimateStatus takes the goal before the current temperature, the reverse of
        // setDeviceStatus.
        when (currentMode) {
            ClimateMode.Heat -> {
                setClimateStatus(
                    ClimateMode.Heat, (climateDevice as IClimateModel).getHeatTemperatureGoal(),
                    (climateDevice as IClimateModel).getTemperature(), climateDevice.getUnits())
            }
            ClimateMode.Cool -> {
                setClimateStatus(
                    ClimateMode.Cool, (climateDevice as IClimateModel).getCoolTemperatureGoal(),
                    (climateDevice as IClimateModel).getTemperature(),  climateDevice.getUnits())
            }
            else -> {
                // Passing the current temperature as both values makes setClimateStatus fall back
                // to its plain current-temperature label.
                setClimateStatus(
                    (climateDevice as IClimateModel).getMode(), (climateDevice as IClimateModel).getTemperature(),
                    (climateDevice as IClimateModel).getTemperature(),  climateDevice.getUnits())
            }
        }
    }

    /**
     * Update button states based on mode
     *
     * @param currentMode Current climate mode
     * @param isLoading Is the action loading
     */
    private fun updateButtonStates(currentMode: ClimateMode, isLoading: Boolean) {
        // Returns early once the fragment is detached, because observer or API callbacks can still
        // arrive after that.
        if (context == null) return

        // Off and any mode not listed map to the Off button.
        val button = when (currentMode) {
            ClimateMode.Heat -> buttonHeat
            ClimateMode.Cool -> buttonCool
            ClimateMode.Auto -> buttonAuto
            else -> buttonOff
        }

        // Reset button styles and set the active button style
        self.buttonHeat.setButtonStyle(ButtonStyle.SOLID_DARK_BLUE_INACTIVE)
        self.buttonCool.setButtonStyle(ButtonStyle.SOLID_DARK_BLUE_INACTIVE)
        self.buttonAuto.setButtonStyle(ButtonStyle.SOLID_DARK_BLUE_INACTIVE)
        self.buttonOff.setButtonStyle(ButtonStyle.SOLID_DARK_BLUE_INACTIVE)
        button.setButtonStyle(ButtonStyle.SOLID_DARK_BLUE)

        // Only the active button shows the loading state. The others are left as they are.
        if (isLoading) button.startLoading()
        else button.stopLoading()
    }

    /**
     * Update view based on device status
     *
     * @param climateDevice HB IoT Device object
     */
    private fun refreshView(climateDevice: Device) {
        if (context == null) return
        // The device name is looked up by id on self. The other views in this method use synthetic
        // properties.
        val textViewDeviceName = self.findViewById<TextView>(R.id.textViewDeviceName)
        textViewDeviceName.text = climateDevice.name
        // The chosen format resource receives the device's Int temperature as its only argument.
        // String.format without a Locale formats with the default locale.
        val formattedNum =
            if ((climateDevice as IClimateModel).getUnits() == ClimateUnit.Fahrenheit) {
                getString(R.string.formatted_num_fahrenheight)
            } else getString(R.string.formatted_num_celsius)
        self.climateButton.setButtonText(
            String.format(
                formattedNum, climateDevice.getTemperature()
            )
        )
        val fanSpeed = climateDevice.getFanSpeed()

        fanSpeed?.let {
            // A device in Off mode shows the off text even while it still reports a speed.
            // Otherwise the enum constant's name is shown as it is.
            if (climateDevice.getMode() == ClimateMode.Off) {
                hbDeviceLineFanSpeed.setDescriptionText(getString(R.string.off))
            } else {
                hbDeviceLineFanSpeed.setDescriptionText(fanSpeed.name)
            }
        } ?: run {
            // With no fan speed the row is hidden, and the humidity row takes the top divider
            // because it becomes the first visible row.
            hbDeviceLineFanSpeed.visibility = View.GONE
            hbDeviceLineHumidity.showTopDivider()
        }

        climateDevice.getHumidity()?.let {
            // toInt truncates a fractional reading, so a humidity of 45.7 is shown as 45 followed
            // by the percent-sign resource.
            val formattedHumidity = it.toInt()
            hbDeviceLineHumidity.setDescriptionText(
                String.format(
                    Locale.getDefault(),
                    "%d%s",
                    formattedHumidity,
                    getString(R.string.percent_sign)
                )
            )
        } ?: run {
            // With no humidity the log row takes the top divider instead.
            hbDeviceLineHumidity.visibility = View.GONE
            hbDeviceLineLog.showTopDivider()
        }
    }

    // Builds the status line under the device name from the currently text, the current
    // temperature with its unit, and a goal phrase chosen by mode.
    private fun setDeviceStatus(
            mode: ClimateMode,
            currentTemp: Int,
            goalTemp: Int,
            unit: ClimateUnit
    ) {
        if (context == null) return

        val unitString = if (unit == ClimateUnit.Fahrenheit) getString(R.string.unit_fahrenheit)
        else getString(R.string.unit_celsius)
        val singleDot = getString(R.string.single_dot)

        val goalTempString = when (mode) {
            ClimateMode.Heat -> {
                // If the current temperature already equals the goal, for example 70 and 70, a
                // "set to heat" phrase with no number replaces the heating-to phrase.
                if (currentTemp != goalTemp) String.format(
                        "%s %s %d%s", singleDot, getString(R.string.climate_heating_to), goalTemp, unitString
                ) else String.format("%s %s", singleDot, getString(R.string.climate_set_to_heat))
            }
            ClimateMode.Cool -> {
                if (currentTemp != goalTemp) String.format(
                        "%s %s %d%s", singleDot, getString(R.string.climate_cooling_to), goalTemp, unitString
                ) else String.format("%s %s", singleDot, getString(R.string.climate_set_to_cool))
            }
            ClimateMode.Off -> String.format("%s %s", singleDot, getString(R.string.climate_set_to_off))
            ClimateMode.Auto -> String.format("%s %s", singleDot, getString(R.string.climate_set_to_auto))
            else -> {
                // Modes other than Heat, Cool, Off and Auto show their raw value, without the
                // leading dot.
                mode.value
            }
        }

        // Cool with current 75 and goal 70 gives the currently text, 75 and the unit, then "dot
        // cooling_to 70" and the unit.
        val finalText = String.format(Locale.getDefault(), "%s %d%s %s", getString(R.string.text_currently), currentTemp, unitString, goalTempString)
        textViewDeviceStatus.text = finalText
    }

    // Sets the status label on the temperature button. Each branch that shows no goal sets the
    // generic current-temperature label and returns before the unit lookup.
    private fun setClimateStatus(
            mode: ClimateMode,
            goalTemp: Int,
            currentTemp: Int,
            unit: ClimateUnit
    ) {
        if (context == null) return

        val goalTempString = when (mode) {
            ClimateMode.Heat -> {
                // In Heat with goal 72 and current 68 the label reads "heating_to 72" plus the
                // unit. If both are 72 the generic label is shown instead.
                if (goalTemp != currentTemp) {
                    getString(R.string.climate_heating_to)
                } else {
                    self.climateButton.setStatus(getString(R.string.climate_current_temperature))
                    return
                }
            }
            ClimateMode.Cool -> {
                if (goalTemp != currentTemp) {
                    getString(R.string.climate_cooling_to)
                } else {
                    self.climateButton.setStatus(getString(R.string.climate_current_temperature))
                    return
                }
            }
            else -> {
                self.climateButton.setStatus(getString(R.string.climate_current_temperature))
                return
            }
        }

        val unitString = if (unit == ClimateUnit.Fahrenheit) getString(R.string.unit_fahrenheit)
        else getString(R.string.unit_celsius)

        // Unlike setDeviceStatus, this text has no leading dot and no current temperature.
        val finalText = String.format(Locale.getDefault(),"%s %d%s", goalTempString, goalTemp, unitString)
        self.climateButton.setStatus(finalText)
    }

    // The host activity must implement DeviceNav, or this cast throws.
    private fun showActivityLog(device: Device) =
            activity?.let { (it as DeviceNav).showActivityLog(device) }

    private fun showCreateMaintenance(device: Device) =
            activity?.let { (it as DeviceNav).reportProblem() }

    private fun showDisableFanSpeedDialog() {
        // A null button listener still lets the OK button dismiss the dialog. This is shown when
        // the fan speed is tapped while the device is Off.
        AlertDialog.Builder(context)
            .setTitle(R.string.dialog_disable_fan_speed_title)
            .setMessage(R.string.dialog_disable_fan_speed_message)
            .setPositiveButton(R.string.okay, null)
            .show()
    }

    private fun showDeviceIsOffDialog() {
        // Shown when the temperature is tapped in Off or Auto mode.
        AlertDialog.Builder(context)
            .setTitle(R.string.text_mode)
            .setMessage(R.string.dialog_climate_mode_is_off)
            .setPositiveButton(R.string.okay, null)
            .show()
    }

    /**
     * Update ui based on shortcut availability.
     */
    private fun refreshShortcuts() {
        /** Fill in shortcut details in UI **/
        val shortCuts: ClimateShortCuts? =
            ApplicationProxy.getApplication().userPreferences.climateShortcuts

        /** Home **/
        if (shortCuts != null && shortCuts.home != null) {
            // Each shortcut button is visible only when its slot is stored in preferences, and all
            // three are hidden when no shortcuts are saved.
            self.shortcutHome.visible()
        } else {
            self.shortcutHome.gone()
        }

        /** Away **/
        if (shortCuts != null && shortCuts.away != null) {
            self.shortcutAway.visible()
        } else {
            self.shortcutAway.gone()
        }

        /** Night**/
        if (shortCuts != null && shortCuts.night != null) {
            self.shortcutNight.visible()
        } else {
            self.shortcutNight.gone()
        }
    }

    /**
     * Execute shortcut.
     *
     * @param setting Shortcut settings
     */
    private fun executeShortcut(setting: ClimateShortCutSetting) {
        // Sends several separate requests in order: the mode, then the goal temperature together
        // with the shortcut's mode, then the fan speed if one is set. For a Heat shortcut with
        // goal 68, that is updateMode(Heat), setHeat(68) on the held device, then
        // updateTemperature(68, Heat).
        when (setting.mode) {
            ClimateMode.Off -> setModeOff()
            ClimateMode.Auto -> setModeAuto()
            ClimateMode.Cool -> {
                setModeCool()
                (device as IClimateModel).setCool(setting.goal)
            }
            ClimateMode.Heat -> {
                setModeHeat()
                (device as IClimateModel).setHeat(setting.goal)
            }
            else -> {}
        }
        // Off and Auto shortcuts also send their goal temperature.
        setGoalTemperature(setting.goal, setting.mode)
        setting.fanSpeed?.let {
            setFanSpeed(it)
        }
    }

    /**
     * Set fan speed
     *
     * @param fanSpeed Fan speed
     */
    private fun setFanSpeed(fanSpeed: ClimateFanSpeed) {
        // Only the fan-speed row's spinner reacts. A failure stops the spinner and shows no
        // message.
        climateVM.updateFanSpeed(fanSpeed) {
            when (it) {
                is ApiResult.InProgress -> {
                    self.hbDeviceLineFanSpeed.startLoading()
                }
                is ApiResult.Failure -> {
                    self.hbDeviceLineFanSpeed.stopLoading()
                }
                is ApiResult.Success<*> -> {
                    self.hbDeviceLineFanSpeed.stopLoading()
                }
            }
        }
    }

    private fun setGoalTemperature(newTemp: Int, newMode: ClimateMode? = null) {
        // newMode is null for picker changes and the shortcut's mode for shortcuts. Only a failure
        // here shows a top banner, and only when the activity implements SnackBarMap.topBanner.
        climateVM.updateTemperature(newTemp, newMode) {
            when (it) {
                is ApiResult.InProgress -> {
                    self.climateButton.startLoading()
                }
                is ApiResult.Failure -> {
                    self.climateButton.stopLoading()
                    (activity as? SnackBarMap.topBanner)?.displayTopBanner("Failed to update temperature", true)
                }
                is ApiResult.Success<*> -> {
                    self.climateButton.stopLoading()
                }
            }
        }
    }

    private fun setModeCool() {
        climateVM.updateMode(ClimateMode.Cool) {
            when (it) {
                is ApiResult.InProgress -> {
                    self.buttonCool.startLoading()
                }
                is ApiResult.Failure -> {
                    self.buttonCool.stopLoading()
                }
                is ApiResult.Success<*> -> {
                    self.buttonCool.stopLoading()
                    // After a successful change to an active mode, the temperature button shows
                    // its icons again.
                    self.climateButton.showIcons()
                }
            }
        }
    }

    private fun setModeHeat() {
        climateVM.updateMode(ClimateMode.Heat) {
            when (it) {
                is ApiResult.InProgress -> {
                    self.buttonHeat.startLoading()
                }
                is ApiResult.Failure -> {
                    self.buttonHeat.stopLoading()
                }
                is ApiResult.Success<*> -> {
                    self.buttonHeat.stopLoading()
                    self.climateButton.showIcons()
                }
            }
        }
    }

    private fun setModeOff() {
        climateVM.updateMode(ClimateMode.Off) {
            when (it) {
                is ApiResult.InProgress -> {
                    self.buttonOff.startLoading()
                }
                is ApiResult.Failure -> {
                    self.buttonOff.stopLoading()
                }
                is ApiResult.Success<*> -> {
                    self.buttonOff.stopLoading()
                    // After a successful switch to Off, the temperature button hides its icons,
                    // matching how the temperature picker is blocked in Off.
                    self.climateButton.hideIcons()
                }
            }
        }
    }

    private fun setModeAuto() {
        climateVM.updateMode(ClimateMode.Auto) {
            when (it) {
                is ApiResult.InProgress -> {
                    self.buttonAuto.startLoading()
                }
                is ApiResult.Failure -> {
                    self.buttonAuto.stopLoading()
                }
                is ApiResult.Success<*> -> {
                    self.buttonAuto.stopLoading()
                    self.climateButton.showIcons()
                }
            }
        }
    }

    // Created on the first access, which is in onStart, so device must already be read from the
    // arguments. That first access also resolves user. init receives whatever device is held at
    // that moment.
    private val climateVM: ClimateVM by lazy {
        ViewModelProviders.of(this).get(ClimateVM::class.java).also {
            it.init(device, user)
        }
    }

    companion object {
        /**
         * TAG also prefixes the argument key, so the key is specific to this class.
         */
        val TAG = ClimateFragment::class.java.simpleName
        val CLIMATE_DEVICE = "$TAG:CLIMATE"
        /**
         * Stores the device under CLIMATE_DEVICE, which onCreateView reads back.
         */
        fun newInstance(device: Device): Fragment {
            val fragment = ClimateFragment()
            val args = Bundle()
            args.putParcelable(CLIMATE_DEVICE, device)
            fragment.arguments = args
            return fragment
        }
    }
}
