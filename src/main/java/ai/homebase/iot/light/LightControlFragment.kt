/*
 * Shows one light's on/off state, brightness and device actions, and passes each change up to the
 * host activity. newInstance picks the screen by bulb type. onCreateView inflates the layout, then
 * onViewCreated creates the seek bar animator and registers observers on LightViewModel and
 * DeviceNameViewModel. Light, intensity and name updates redraw the view and then call saveDevice.
 * Taps on the light button toggle it through view model callbacks that report progress, success or
 * failure. The host activity is cast without checks to ToolbarMap, SnackBarMap.topBanner and
 * DeviceNav, so it must implement all of them.
 */
package ai.homebase.iot.light

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.HBAnalytics
import ai.homebase.common.Util.SeekBarAnimator
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.model.Light
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.services.HapticService
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.iot.R
import ai.homebase.iot.navigators.DeviceNav
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.fragment_light_control.view.*
import java.util.Locale

class LightControlFragment : BackPressFragment() {

    companion object {
        val TAG = LightControlFragment::class.java.simpleName
        private val LIGHT_KEY = "$TAG:LIGHT"

        /**
         * "hue" and "lifx" bulbs get a LightColorControlFragment, and every other bulb type gets
         * this class. Both branches store the light under the same LIGHT_KEY.
         */
        fun newInstance(light: Light) : Fragment {

            return when (light.properties.bulbType) {
                "hue", "lifx" -> {
                    val fragment = LightColorControlFragment()
                    val args = Bundle()
                    args.putParcelable(LIGHT_KEY, light)
                    fragment.arguments = args

                    return fragment
                }
                else -> {
                    val fragment = LightControlFragment()
                    val args = Bundle()
                    args.putParcelable(LIGHT_KEY, light)
                    fragment.arguments = args
                    return fragment
                }
            }
        }
    }

    /**
     * Null when no user is signed in or the argument holds no light, and every use goes through
     * ?., so the observers and tap handlers then do nothing. arguments!! throws if the fragment
     * was built without newInstance.
     */
    private val lightViewModel by lazy {
        ApplicationProxy.getApplication().user?.let { user ->
            arguments!!.getParcelable<Light>(LIGHT_KEY)?.let { light ->
                ViewModelProviders.of(
                    this,
                    LightViewModelFactory(ApplicationProxy.getApplication(), light, user.typedUser)
                ).get(LightViewModel::class.java)
            }
        }
    }

    /**
     * Unlike lightViewModel, this throws instead of yielding null when the light argument is
     * missing.
     */
    private val deviceNameViewModel by lazy {
        ViewModelProviders.of(
            this,
            DeviceNameViewModelFactory(arguments?.getParcelable(LIGHT_KEY)!!)
        ).get(DeviceNameViewModel::class.java)
    }

    /**
     * Stays null until onViewCreated, so loadStateOn and loadStateOff skip the bar animation
     * before then.
     */
    private var seekBarAnimator: SeekBarAnimator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // self must be set here because setupListeners reaches the light button through
        // self.ivLight.
        self = inflater.inflate(R.layout.fragment_light_control, null)

        HBAnalytics.ScreenViewed.onDeviceScreen(HBAnalytics.DeviceScreen.Light)

        return self
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built before setupListeners so that state callbacks from the observers can animate the
        // bar.
        seekBarAnimator = SeekBarAnimator(seekbar = this.view!!.sbLightIntensity)

        setupListeners()
    }

    override fun onResume() {
        super.onResume()

        activity?.let {
            val toolbarMap = it as ToolbarMap
            toolbarMap.setViewTitle(getString(R.string.fragment_title_lights))
            toolbarMap.setNavigationIcon(R.drawable.homebase_navigation_back_black)
            toolbarMap.setOptionsMenu(0)
        }
    }

    private fun setupListeners() {
        // Redraws from lightViewModel.device rather than from the emitted value, then persists the
        // device through the host.
        lightViewModel?.light?.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer

            loadInitState(lightViewModel!!.device)
            saveDevice()
        })

        lightViewModel?.lightIntensity?.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer

            // Writes the view model's text directly over the status line that loadStateOn or
            // loadStateOff set.
            view!!.tvDeviceStatus.text = it
            saveDevice()
        })

        deviceNameViewModel.name?.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            // The new name goes into the light view model first, so saveDevice sends the renamed
            // device.
            lightViewModel?.onUpdateName(it)
            saveDevice()
        })
        deviceNameViewModel.error?.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer

            activity?.let {act ->
                (act as SnackBarMap.topBanner).displayTopBanner(getString(it), true)
            }
        })

        self.ivLight.setClickListener(View.OnClickListener {
            val light = lightViewModel?.device ?: return@OnClickListener

            // The direction depends on the view model's isLightOn, not on what the button shows.
            // On Failure the previous state is drawn again. For example, if turning off fails,
            // loadStateOn stops the spinner and shows the light as on.
            if (lightViewModel?.isLightOn == true) {
                lightViewModel?.onLightOffSelected {
                    when (it) {
                        is ApiResult.InProgress -> {
                            self.ivLight.startLoading()
                        }

                        is ApiResult.Success<*> -> {
                            loadStateOff(light)
                            HapticService.doSingleVibrate(context)
                        }

                        is ApiResult.Failure -> {
                            loadStateOn(light)
                        }
                    }
                }
            } else {
                lightViewModel?.onLightOnSelected {
                    when (it) {
                        is ApiResult.InProgress -> {
                            self.ivLight.startLoading()
                        }

                        is ApiResult.Success<*> -> {
                            loadStateOn(light)
                            HapticService.doSingleVibrate(context)
                        }

                        is ApiResult.Failure -> {
                            loadStateOff(light)
                        }
                    }
                }
            }
        })

        view!!.hbdlActivityLog.setOnClickListener(View.OnClickListener {
            val light = lightViewModel?.device ?: return@OnClickListener

            activity?.let {
                (it as DeviceNav).showActivityLog(light)
            }
        })

        view!!.hbdlMaintenance.setOnClickListener(View.OnClickListener {
            // The device is only checked for existence, because reportProblem takes no argument.
            lightViewModel?.device ?: return@OnClickListener

            activity?.let {
                (it as DeviceNav).reportProblem()
            }
        })

        view!!.hbdlRenameDevice.setOnClickListener(View.OnClickListener {
            val light = lightViewModel?.device ?: return@OnClickListener
            DeviceRenameDialogFragment.newInstance(light)
                .show(childFragmentManager, DeviceRenameDialogFragment.TAG)
        })
    }

    /**
     * Shows the intensity bar only for dimmable bulbs, then draws the on or off state from
     * light.isOn.
     */
    private fun loadInitState(light: Light) {
        view!!.tvDeviceName.text = light.name

        if (light.properties.isDimmable) {
            view!!.sbLightIntensity.visible()
        } else {
            view!!.sbLightIntensity.gone()
        }

        view!!.ivLight.visible()
        if (light.isOn) {
            loadStateOn(light)
        } else {
            loadStateOff(light)
        }
    }

    /**
     * For a dimmable bulb at intensity 75, the "%s %s %d%s" format joins the on string, the dot
     * string, 75 and the percent sign, with spaces between the first three. Non-dimmable bulbs
     * show only the on string. The bar then animates to the intensity.
     */
    fun loadStateOn(light: Light) {
        //load UI for true state
        val status = if (light.properties.isDimmable) {
            String.format(Locale.getDefault(),
                "%s %s %d%s",
                getString(R.string.on),
                getString(R.string.single_dot),
                light.properties.intensity,
                getString(R.string.percent_sign)
            )
        } else {
            getString(R.string.on)
        }

        view!!.tvDeviceStatus.text = status
        view!!.ivLight.setStyleLight()
        view!!.ivLight.setButtonText(getString(R.string.turn_off))
        view!!.ivLight.stopLoading()

        seekBarAnimator?.start(light.properties.intensity)
    }

    /**
     * Animates the bar to 0 without changing the light's stored intensity, so turning the light on
     * again restores the previous value.
     */
    fun loadStateOff(light: Light) {
        //load UI for false state
        view!!.tvDeviceStatus.text = getString(R.string.off)
        view!!.ivLight.setStyleDark()
        view!!.ivLight.setButtonText(getString(R.string.turn_on))
        view!!.ivLight.stopLoading()

        seekBarAnimator?.start(0)
    }

    /**
     * Does nothing if the view model or its device is missing. Otherwise it hands the current
     * device to the host's DeviceNav.saveDevice.
     */
    private fun saveDevice() {
        val light = lightViewModel?.device ?: return

        activity?.let {
            (it as DeviceNav).saveDevice(light)
        }
    }
}
