/*
 * Shows one light's controls: on and off buttons, a dimming seek bar, a hue and saturation color
 * picker, and rows that open the activity log, a problem report or a rename dialog. The Light
 * arrives in the fragment arguments and seeds two view models. Observers registered in
 * onViewCreated redraw the screen from what those view models emit and hand the updated device to
 * the host activity through saveDevice. User input goes to LightViewModel, and each light it emits
 * is rendered again by loadInitState. The host activity must implement ToolbarMap and DeviceNav,
 * because the unchecked casts below throw otherwise.
 */
package ai.homebase.iot.light

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.HBAnalytics
import ai.homebase.common.Util.SeekBarAnimator
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.cv.enums.ButtonStyle
import ai.homebase.common.model.Light
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.iot.R
import ai.homebase.iot.navigators.DeviceNav

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.flask.colorpicker.ColorPickerView

import java.util.Locale

class LightColorControlFragment : BackPressFragment() {

    /**
     * Null when no user is signed in or the light argument is missing, which is why every use goes
     * through ?. calls. The arguments!! throws if the fragment was not built with arguments, so
     * create it through newInstance.
     */
    val lightViewModel: LightViewModel? by lazy {
        val currentUser = ApplicationProxy.application.user ?: return@lazy null
        val light = arguments!!.getParcelable<Light>(LIGHT_KEY) ?: return@lazy null
        ViewModelProviders
            .of(this,
                LightViewModelFactory(
                    ApplicationProxy.application,
                    light,
                    currentUser.typedUser))
            .get(LightViewModel::class.java)
    }

    /**
     * Built from the same Light argument; the !! throws if that argument is absent.
     */
    private val deviceNameViewModel: DeviceNameViewModel by lazy {
        ViewModelProviders
            .of(this, DeviceNameViewModelFactory(arguments?.getParcelable(LIGHT_KEY)!!))
            .get(DeviceNameViewModel::class.java)
    }

    /**
     * Created in onViewCreated and used to move the intensity bar to a value. While it is
     * animating, the bar listener ignores progress changes, so animated steps are not sent back as
     * user changes.
     */
    private var seekBarAnimator: SeekBarAnimator? = null

    /**
     * Holds the picker that already has a color listener, so repeated loadInitState calls do not
     * stack listeners on the same view. A new picker from a recreated view gets its own listener.
     */
    private var colorListenerPicker: ColorPickerView? = null

    companion object {
        /**
         * Reuses LightControlFragment's TAG, so LIGHT_KEY is that tag followed by ":LIGHT".
         */
        val TAG = LightControlFragment.TAG

        private val LIGHT_KEY = "$TAG:LIGHT"

        /**
         * Stores the light under LIGHT_KEY, where both lazy view models read it.
         */
        fun newInstance(light: Light): Fragment {
            return LightColorControlFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(LIGHT_KEY, light)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflates without a parent and keeps the root in the inherited self field.
        self = inflater.inflate(R.layout.fragment_light_control_color, null)
        HBAnalytics.ScreenViewed.onDeviceScreen(HBAnalytics.DeviceScreen.Light)
        return self
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The animator is created before the observers are registered, so loadStateOn and
        // loadStateOff can find it when the first light arrives.
        val lightIntensity = requireView().findViewById<SeekBar>(R.id.sbLightIntensity)
        seekBarAnimator = SeekBarAnimator(lightIntensity)

        setupListeners()
    }

    override fun onResume() {
        super.onResume()

        // Throws ClassCastException if the host activity does not implement ToolbarMap.
        activity?.let {
            val mapper = it as ToolbarMap
            mapper.setViewTitle(getString(R.string.fragment_title_lights))
            mapper.setNavigationIcon(R.drawable.homebase_navigation_back_black)
            mapper.setOptionsMenu(0)
        }
    }

    private fun setupListeners() {
        // Each light emission redraws the whole screen and then saves the device to the host.
        lightViewModel?.light?.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer

            loadInitState(lightViewModel!!.device)
            saveDevice()
        })

        // The emitted text replaces the status line that loadStateOn or loadStateOff wrote.
        lightViewModel?.lightIntensity?.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer

            requireView().findViewById<TextView>(R.id.tvDeviceStatus).text = it

            saveDevice()
        })

        // A name from the rename dialog is applied to the light view model, then saved.
        deviceNameViewModel?.name?.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer

            lightViewModel?.onUpdateName(it)

            saveDevice()
        })

        // The error is a string resource id, resolved here before it is shown in a top banner.
        deviceNameViewModel?.error?.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer

            (activity as SnackBarMap.topBanner?)?.displayTopBanner(getString(it), true)
        })

        // The spinner keeps running until the next light emission reaches stopLoading in
        // loadInitState.
        requireView().findViewById<HBButton>(R.id.buttonOn).setClickListener(View.OnClickListener {
            requireView().findViewById<HBButton>(R.id.buttonOn).startLoading()

            lightViewModel?.onLightOnSelected()
        })

        requireView().findViewById<HBButton>(R.id.buttonOff).setClickListener(View.OnClickListener {
            requireView().findViewById<HBButton>(R.id.buttonOff).startLoading()

            lightViewModel?.onLightOffSelected()
        })

        requireView().findViewById<HBDeviceLine>(R.id.hbdlActivityLog).setOnClickListener {
            val device = lightViewModel?.device ?: return@setOnClickListener
            (activity as DeviceNav?)?.showActivityLog(device)
        }

        // Only reports a problem once a device has loaded, although the device itself is not
        // passed on.
        requireView().findViewById<HBDeviceLine>(R.id.hbdlMaintenance).setOnClickListener {
            lightViewModel ?: return@setOnClickListener
            lightViewModel!!.device ?: return@setOnClickListener
            (activity as DeviceNav?)?.reportProblem()
        }

        requireView().findViewById<HBDeviceLine>(R.id.hbdlRenameDevice).setOnClickListener {
            val device = lightViewModel?.device ?: return@setOnClickListener
            DeviceRenameDialogFragment.newInstance(device)
                .show(childFragmentManager, DeviceRenameDialogFragment.TAG)
        }
    }

    /**
     * Stops both button spinners and shows the seek bar only for dimmable lights; bar and color
     * listeners are attached only in that case. It then colors the picker, shows the picker in
     * place of the light image and finishes with the on or off rendering.
     */
    private fun loadInitState(light: Light) {
        requireView().findViewById<TextView>(R.id.tvDeviceName).text = light.name

        requireView().findViewById<HBButton>(R.id.buttonOn).stopLoading()
        requireView().findViewById<HBButton>(R.id.buttonOff).stopLoading()

        if (light.properties.isDimmable) {
            requireView().findViewById<SeekBar>(R.id.sbLightIntensity).visibility = View.VISIBLE
            setupLightListeners()
        } else {
            requireView().findViewById<SeekBar>(R.id.sbLightIntensity).visibility = View.GONE
        }

        // Hue and saturation from the light, full brightness
        val color = floatArrayOf(light.properties.hue.toFloat(), light.properties.saturation, 1.0f)
        // For example, hue 0 and saturation 1 give HSV (0, 1, 1), which is opaque red, 0xFFFF0000.
        requireView().findViewById<ColorPickerView>(R.id.pickerLightControl).setInitialColor(Color.HSVToColor(color), false)

        requireView().findViewById<RelativeLayout>(R.id.rlColorPickerWrapper).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivLight).visibility = View.INVISIBLE

        if (light.isOn) {
            loadStateOn(light)
        } else {
            loadStateOff(light)
        }
    }

    private fun loadStateOn(light: Light) {
        // For intensity 75 the format "%s %s %d%s" produces the on text, a space, the dot text, a
        // space, then 75 directly followed by the percent text.
        val status = if (light.properties.isDimmable){
            String.format(
                Locale.getDefault(),
                "%s %s %d%s",
                getString(R.string.on),
                getString(R.string.single_dot),
                light.properties.intensity,
                getString(R.string.percent_sign)
            )
        } else {
            getString(R.string.on)
        }

        requireView().findViewById<TextView>(R.id.tvDeviceStatus).text = status

        requireView().findViewById<ImageView>(R.id.ivLight)
            .setImageDrawable(resources.getDrawable(R.drawable.img_switch_on, context?.theme))
        requireView().findViewById<HBButton>(R.id.buttonOff)
            .setButtonStyle(ButtonStyle.SOLID_DARK_BLUE_INACTIVE)
        requireView().findViewById<HBButton>(R.id.buttonOn).setButtonStyle(ButtonStyle.SOLID_DARK_BLUE)
        // Animates the bar to the light's intensity; loadStateOff animates it to 0 instead.
        seekBarAnimator?.start(light.properties.intensity)
    }

    private fun loadStateOff(light: Light) {
        requireView().findViewById<TextView>(R.id.tvDeviceStatus).text = getString(R.string.off)
        requireView().findViewById<ImageView>(R.id.ivLight)
            .setImageDrawable(resources.getDrawable(R.drawable.img_switch_off, context?.theme))
        requireView().findViewById<HBButton>(R.id.buttonOff).setButtonStyle(ButtonStyle.SOLID_DARK_BLUE)
        requireView().findViewById<HBButton>(R.id.buttonOn)
            .setButtonStyle(ButtonStyle.SOLID_DARK_BLUE_INACTIVE)
        seekBarAnimator?.start(0)
    }

    /**
     * Runs on every emission for a dimmable light. The picker listener is guarded against
     * duplicates, while the seek bar listener is simply replaced, because a SeekBar holds only
     * one.
     */
    private fun setupLightListeners() {
        val picker = requireView().findViewById<ColorPickerView>(R.id.pickerLightControl)
        if (picker !== colorListenerPicker) {
            colorListenerPicker = picker
            picker.addOnColorSelectedListener { selectedColor -> lightViewModel?.onSetLightColor(selectedColor) }
        }

        requireView().findViewById<SeekBar>(R.id.sbLightIntensity)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Programmatic movement from the animator is skipped so it is not sent back to
                    // the view model as a new intensity.
                    if (seekBarAnimator?.isAnimating() == true) return

                    lightViewModel?.onLightIntensityChange(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Stops the animation once the user touches the bar, so their drag is not
                    // ignored by the check above.
                    seekBarAnimator?.stop() as Unit
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // On release, sends the picker's current color to the view model.
                    lightViewModel?.onSetLightColor(requireView().findViewById<ColorPickerView>(R.id.pickerLightControl).selectedColor) as Unit
                }
            })
    }

    /**
     * Does nothing when the fragment is detached or no device is loaded; otherwise the host must
     * be a DeviceNav.
     */
    private fun saveDevice() {
        val activity = activity ?: return
        val device = lightViewModel?.device ?: return
        (activity as DeviceNav).saveDevice(device)
    }
}
