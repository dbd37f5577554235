/*
 * Shows and edits a refrigerator's settings as the passive view of RefrigeratorControlPresenter.
 * The fragment forwards lifecycle events, pushed device updates and taps to the presenter, and the
 * presenter calls back through the IRefrigeratorControl methods to fill buttons, toggle spinners,
 * post top banners and navigate. The device arrives as a Parcelable argument set by newInstance
 * and is handed to the presenter in onViewCreated, together with the current user and
 * DeviceService, before onResume resumes the presenter and subscribes to channels. The host
 * activity is cast to DeviceNav, ToolbarMap or SnackBarMap.topBanner, so it must implement
 * whichever of these the called method uses.
 */
package ai.homebase.iot.appliance.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.HBAnalytics
import ai.homebase.common.Tools.Logger
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.subscribeToChannels
import ai.homebase.common.extensions.android.unsubscribeFromChannels
import ai.homebase.common.model.Convertible
import ai.homebase.common.model.Device
import ai.homebase.common.model.Filter
import ai.homebase.common.model.Freezer
import ai.homebase.common.model.Fridge
import ai.homebase.common.model.Refrigerator
import ai.homebase.common.model.RefrigeratorModule
import ai.homebase.common.model.RefrigeratorProperties
import ai.homebase.common.ui.IDeviceUpdate
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.iot.R
import ai.homebase.iot.appliance.presenter.RefrigeratorControlPresenter
import ai.homebase.iot.climate.dialog.PickerSelectListener
import ai.homebase.iot.climate.dialog.TemperaturePicker
import ai.homebase.iot.cv.ClimateButton
import ai.homebase.iot.navigators.DeviceNav

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_refrigerator_control.*
import kotlinx.android.synthetic.main.fragment_refrigerator_control.view.*

import java.util.Locale

class RefrigeratorControlFragment : BackPressFragment(), IRefrigeratorControl, IDeviceUpdate {

    companion object {

        val TAG: String = RefrigeratorControlFragment::class.java.simpleName

        /**
         * The bundle key is prefixed with the class simple name, which keeps it apart from keys
         * that other classes put in the same bundle.
         */
        val DEVICE_KEY = "$TAG:DEVICE"

        /**
         * This is the expected way to build the fragment. onViewCreated casts the DEVICE_KEY entry
         * to Device without a null check, so a fragment whose arguments lack this entry fails once
         * its view is created.
         */
        fun newInstance(device: Device): Fragment {
            val arguments = Bundle()
            arguments.putParcelable(DEVICE_KEY, device)

            val fragment = RefrigeratorControlFragment()
            fragment.arguments = arguments

            return fragment
        }
    }

    /**
     * Created together with the fragment, with this fragment as its view; its user, device and API
     * arrive only later, in onViewCreated.
     */
    private val mPresenter = RefrigeratorControlPresenter(this)
    /**
     * Pushed device updates skip the fragment's views and go straight to the presenter.
     */
    override fun onDeviceUpdated(device: Device) = mPresenter.onDeviceUpdated(device)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        // The inflated root is kept in self, and the fridge and freezer buttons are reached
        // through it by the listener and update methods below.
        self = inflater.inflate(R.layout.fragment_refrigerator_control, null)

        // Recorded on every view creation, so a view rebuilt after returning from the back stack
        // logs the screen again.
        HBAnalytics.ScreenViewed.onDeviceScreen(HBAnalytics.DeviceScreen.Refrigerator)

        return self
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments the presenter is never initialised, yet onResume and onPause still
        // reach it.
        arguments?.let {

            // The application user may be null, and then null is passed to the presenter as the
            // typed user.
            val user = ApplicationProxy.getApplication().user

            val device = it.get(DEVICE_KEY) as Device
            val api = DeviceService.instance

            mPresenter.init(user?.typedUser, device, api)
        }
    }

    override fun onResume() {
        super.onResume()

        // The presenter resumes before the channel subscription here, and onPause pauses it before
        // unsubscribing, so the two calls mirror each other.
        mPresenter.onResume()

        subscribeToChannels()
    }

    override fun onPause() {
        super.onPause()

        mPresenter.onPause()

        unsubscribeFromChannels()
    }

    override fun onDeviceHelpSelected() {
        // Returns silently when the fragment is detached or when the app configuration has no
        // refrigerator FAQ URL.
        val activity = activity ?: return
        val faqUrl =
                ApplicationProxy.getApplication().appConfiguration?.faqs?.homebaseRefrigeratorFaqUrl
                        ?: return

        (activity as DeviceNav).onDeviceFAQSelected(faqUrl)
    }

    /**
     * Fridge and freezer buttons are bound only when that module exists; setViewState hides the
     * button of a missing module. A tap opens the button's own picker, and the picked value goes
     * to the presenter's save method for that module.
     */
    override fun setupListeners(device: Refrigerator) {

        device.properties.fridge?.let { fridge ->

            self.buttonFridge.setCurrentTemperature(
                    fridge.targetTemperature,
                    fridge.minTemperature,
                    fridge.maxTemperature,
                    fridge.recommendedTemperature,
                    fridge.isFahrenheit,
                    getString(R.string.fridge)
            )

            self.buttonFridge.setClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            self.buttonFridge.showTemperaturePicker(childFragmentManager)
                        }
                    },
                    object : ClimateButton.TemperatureClickListener {
                        override fun onTemperatureUpdate(newTemp: Int) {
                            mPresenter.saveUpdatedFridgeTemperature(newTemp)
                        }
                    })

        }

        device.properties.freezer?.let { freezer ->

            self.buttonFreezer.setCurrentTemperature(
                    freezer.targetTemperature,
                    freezer.minTemperature,
                    freezer.maxTemperature,
                    freezer.recommendedTemperature,
                    freezer.isFahrenheit,
                    getString(R.string.freezer)
            )

            self.buttonFreezer.setClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            self.buttonFreezer.showTemperaturePicker(childFragmentManager)
                        }
                    },
                    object : ClimateButton.TemperatureClickListener {
                        override fun onTemperatureUpdate(newTemp: Int) {
                            mPresenter.saveUpdatedFreezerTemperature(newTemp)
                        }
                    })

        }

        // The click listener reads isChecked after the switch has toggled, so the presenter
        // receives the new state: tapping a switch that is off sends true.
        switchPowerSaver.isChecked = device.properties.powerSave
        switchPowerSaver.setOnClickListener { mPresenter.onPowerSaverSelected(switchPowerSaver.isChecked) }

        // Unlike fridge and freezer, the convertible row gets no picker binding here; a tap only
        // notifies the presenter.
        textViewConvertibleLabel.setOnClickListener {
            mPresenter.onConvertibleTemperatureSelected()
        }

        textViewActivityLog.setOnClickListener {
            mPresenter.onActivityLogSelected()
        }

        constraintReportIssueWrapper.setOnClickListener {
            mPresenter.onReportAnIssueSelected()
        }
    }

    /**
     * Replaces the host toolbar's menu, title and navigation icon, so the host must implement
     * ToolbarMap.
     */
    override fun updateParentSettings() {
        val activity = activity ?: return
        with(activity as ToolbarMap) {
            setOptionsMenu(R.menu.menu_device_help)
            setViewTitle(getString(R.string.refrigerator))
            setNavigationIcon(R.drawable.homebase_navigation_back_black)
        }
    }

    override fun startTemperaturePicker(module: RefrigeratorModule) {

        // Any module that is neither Fridge nor Freezer is titled, and later saved, as
        // convertible.
        val title: String = when (module) {
            is Fridge -> getString(R.string.fridge)
            is Freezer -> getString(R.string.freezer)
            else -> getString(R.string.convertible)
        }

        val picker = TemperaturePicker.newInstance(
                module.targetTemperature,
                module.minTemperature,
                module.maxTemperature,
                module.recommendedTemperature,
                module.isFahrenheit,
                title)
        // The listener is attached right after show in the same main-thread call, before the
        // dialog can take input, so no pick is missed.
        picker.show(childFragmentManager, TemperaturePicker.TAG)
        picker.addPickerSelectListener(object : PickerSelectListener {
            override fun onTemperatureSelected(temperature: Int) {
                when (module) {
                    is Fridge -> mPresenter.saveUpdatedFridgeTemperature(temperature)
                    is Freezer -> mPresenter.saveUpdatedFreezerTemperature(temperature)
                    else -> mPresenter.saveUpdatedConvertibleTemperature(temperature)
                }
            }
        })
    }

    override fun showSettingUpdate(module: RefrigeratorModule) {
        // Guards against calls that arrive after detach, because getString needs an attached
        // context and throws without one. The other presenter callbacks below use the same guard.
        if (context == null) {
            return
        }

        val activity = activity ?: return

        // The unit suffix follows this module's own isFahrenheit flag, not a device-wide setting.
        val unitAppendage = getString(
                if (module.isFahrenheit) R.string.unit_fahrenheit else R.string.unit_celsius)

        val message: String
        // Fridge and freezer buttons are redrawn with the confirmed values, while a convertible
        // only gets a banner. Example: a Freezer at -18 in Celsius gives freezer_set_to, one
        // space, "-18" and then unit_celsius, with no space between the number and the unit.
        when (module) {
            is Fridge -> {

                self.buttonFridge.setCurrentTemperature(
                        module.targetTemperature,
                        module.minTemperature,
                        module.maxTemperature,
                        module.recommendedTemperature,
                        module.isFahrenheit,
                        getString(R.string.fridge)
                )

                message = String.format(Locale.getDefault(),
                        "%s %d%s",
                        getString(R.string.refrigerator_set_to),
                        module.targetTemperature,
                        unitAppendage)
            }
            is Freezer -> {

                self.buttonFreezer.setCurrentTemperature(
                        module.targetTemperature,
                        module.minTemperature,
                        module.maxTemperature,
                        module.recommendedTemperature,
                        module.isFahrenheit,
                        getString(R.string.freezer)
                )

                message = String.format(Locale.getDefault(),
                        "%s %d%s",
                        getString(R.string.freezer_set_to),
                        module.targetTemperature,
                        unitAppendage)
            }
            is Convertible -> {
                message = String.format(Locale.getDefault(),
                        "%s %d%s",
                        getString(R.string.convertible_set_to),
                        module.targetTemperature,
                        unitAppendage)
            }
            else -> {
                // Unknown subtypes are logged as JSON and still produce a banner, with a fixed
                // text.
                Logger.error("Unknown RefrigeratorModule Type: ${Gson().toJson(module)}")
                message = String.format("Unknown module type")
            }
        }

        (activity as SnackBarMap.topBanner).displayTopBanner(message, false)
    }

    /**
     * The failure banner passes true as the second flag, where the success banners in this class
     * pass false.
     */
    override fun showSettingsUpdatedFailure() {
        val activity = activity ?: return

        (activity as SnackBarMap.topBanner).displayTopBanner(getString(R.string.oops_try_again),
                true)
    }

    /**
     * Undoes showProgressBar. Fridge and freezer buttons leave their own loading state, and the
     * convertible row swaps its spinner back for the chevron and the status text. Any other module
     * type falls into the convertible branch.
     */
    override fun hideProgressBar(module: RefrigeratorModule) {

        if (context == null) {
            return
        }

        when (module) {
            is Fridge -> self.buttonFridge.stopLoading()
            is Freezer -> self.buttonFreezer.stopLoading()
            else -> {
                progressBarConvertible.visibility = View.GONE
                imageViewConvertibleChevron.visibility = View.VISIBLE
                textViewConvertibleStatus.visibility = View.VISIBLE
            }
        }

    }

    /**
     * While loading, the convertible row hides its chevron and status so that only the spinner
     * shows. Fridge and freezer buttons handle loading themselves.
     */
    override fun showProgressBar(module: RefrigeratorModule) {

        if (context == null) {
            return
        }

        when (module) {
            is Fridge -> self.buttonFridge.startLoading()
            is Freezer -> self.buttonFreezer.startLoading()
            else -> {
                progressBarConvertible.visibility = View.VISIBLE
                imageViewConvertibleChevron.visibility = View.GONE
                textViewConvertibleStatus.visibility = View.GONE
            }
        }
    }

    override fun setDeviceName(name: String) {
        textViewDeviceName.text = name
    }

    /**
     * The button text is set_to, a space, the temperature with its unit suffix, a space, then
     * chevron_right. For example, 4 in Celsius gives set_to + " 4" + unit_celsius + " " +
     * chevron_right.
     */
    override fun refreshFridge(device: Fridge, isSingle: Boolean) {
        if (context == null) {
            return
        }
        val unit = getString(
                if (device.isFahrenheit) R.string.unit_fahrenheit else R.string.unit_celsius)
        self.buttonFridge.setButtonText(
                String.format(Locale.getDefault(), "%s %d%s %s", getString(R.string.set_to),
                        device.targetTemperature, unit, getString(R.string.chevron_right)))
    }

    override fun refreshFreezer(device: Freezer, isSingle: Boolean) {
        if (context == null) {
            return
        }
        val unit = getString(
                if (device.isFahrenheit) R.string.unit_fahrenheit else R.string.unit_celsius)
        self.buttonFreezer.setButtonText(
                String.format(Locale.getDefault(), "%s %d%s %s", getString(R.string.set_to),
                        device.targetTemperature, unit, getString(R.string.chevron_right)))
    }

    /**
     * Same pattern as the fridge and freezer buttons but without the chevron, because the row
     * shows imageViewConvertibleChevron as a separate view.
     */
    override fun refreshConvertible(device: Convertible) {
        if (context == null) {
            return
        }
        val unit = getString(
                if (device.isFahrenheit) R.string.unit_fahrenheit else R.string.unit_celsius)
        textViewConvertibleStatus.text =
                String.format(Locale.getDefault(), "%s %d%s", getString(R.string.set_to),
                        device.targetTemperature, unit)
    }

    /**
     * Shows the filter's own status text exactly as provided.
     */
    override fun refreshFilterStatus(device: Filter) {
        if (context == null) {
            return
        }

        textViewRefrigeratorFreshWaterFilter.text = device.filterStatusText
    }

    /**
     * The banner is power_saver_mode followed by enabled or disabled, separated by one space.
     */
    override fun showPowerSaveModeUpdate(isEnabled: Boolean) {
        if (context == null) {
            return
        }

        val activity = activity ?: return

        val state = getString(if (isEnabled) R.string.enabled else R.string.disabled)
        val message =
                String.format(Locale.getDefault(), "%s %s", getString(R.string.power_saver_mode),
                        state)

        (activity as SnackBarMap.topBanner).displayTopBanner(message, false)
    }

    /**
     * Only hides the sections whose module is null. Nothing here makes them visible again, so a
     * section hidden once stays hidden for this view even if a later update includes that module.
     */
    override fun setViewState(properties: RefrigeratorProperties) {
        if (context == null) {
            return
        }

        if (properties.filter == null) {
            constraintWaterFilter.gone()
        }

        if (properties.convertible == null) {
            constraintConvertible.gone()
        }

        if (properties.fridge == null) {
            buttonFridge.gone()
        }

        if (properties.freezer == null) {
            buttonFreezer.gone()
        }

    }

    /**
     * Hands the refrigerator to the host's DeviceNav, which opens its activity log.
     */
    override fun startActivityLog(refrigerator: Refrigerator) {
        val activity = activity ?: return

        (activity as DeviceNav).showActivityLog(refrigerator)
    }

    override fun startReportIssue() {
        val activity = activity ?: return

        (activity as DeviceNav).reportProblem()
    }

    /**
     * An invalid user ends the whole application session through logout, not just this screen.
     */
    override fun onInvalidUser() {
        ApplicationProxy.getApplication().logout()
    }
}
