/*
 * Lists the Home, Away and Night climate shortcuts, showing each saved setting's description or a
 * not-set text. Tapping a line stores that type in the ViewModel and opens the setup fragment for
 * the same device. When the ViewModel's climateSetting emits a value, the matching slot of
 * climateShortcuts is replaced and the whole object is written back to user preferences.
 * climateShortcuts is first assigned in refreshUi, which updateParentSettings calls, so that must
 * run before a result is handled.
 */
package ai.homebase.iot.climate.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.ClimateShortCutSetting
import ai.homebase.common.ClimateShortCuts
import ai.homebase.common.cv.HBImageTextLineItem
import ai.homebase.common.model.Device
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.iot.R
import ai.homebase.iot.climate.ClimateSettingService
import ai.homebase.iot.climate.ClimateShortcutSetupVM

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

class ClimateShortcutFragment : BackPressFragment() {
    companion object {
        val TAG = ClimateShortcutFragment::class.java.simpleName
        val DEVICE_KEY = "$TAG:DEVICE"
        /**
         * The device is stored in the arguments under DEVICE_KEY, and the lazy device property
         * reads it back from there, so an instance built without this factory fails on first
         * access to device.
         */
        fun newInstance(device: Device): ClimateShortcutFragment {
            val fragment = ClimateShortcutFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(DEVICE_KEY, device)
            }
            return fragment
        }
    }


    /**
     * Scoped to this fragment through ViewModelProviders.of(this).
     */
    val shortcutVm by lazy { ViewModelProviders.of(this).get(ClimateShortcutSetupVM::class.java) }
    /**
     * Assigned in refreshUi, then changed and persisted by the climateSetting observer.
     */
    lateinit var climateShortcuts: ClimateShortCuts
    val device: Device by lazy { arguments!!.get(DEVICE_KEY) as Device }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_climate_shortcut, null)
        // Kept so onStart and refreshUi can look up the line items later.
        self = view
        return view
    }

    override fun onStart() {
        super.onStart()
        self.findViewById<HBImageTextLineItem>(R.id.lineHome).setOnClickListener {
            shortcutVm.setShortcutType(ClimateShortcutSetupVM.ShortcutType.Home)
            startSetup()
        }

        self.findViewById<HBImageTextLineItem>(R.id.lineAway).setOnClickListener {
            shortcutVm.setShortcutType(ClimateShortcutSetupVM.ShortcutType.Away)
            startSetup()
        }

        self.findViewById<HBImageTextLineItem>(R.id.lineNight).setOnClickListener {
            shortcutVm.setShortcutType(ClimateShortcutSetupVM.ShortcutType.Night)
            startSetup()
        }

        // Clearing first stops each onStart from stacking another observer, which would apply the
        // same result more than once.
        shortcutVm.climateSetting.removeObservers(this)
        shortcutVm.climateSetting.observe(this, Observer {
            if (it == null) return@Observer // setup ended with no mode chosen: nothing to save
            when (it.type) {
                ClimateShortcutSetupVM.ShortcutType.Night -> climateShortcuts.night = it.settings
                ClimateShortcutSetupVM.ShortcutType.Home -> climateShortcuts.home = it.settings
                ClimateShortcutSetupVM.ShortcutType.Away -> climateShortcuts.away = it.settings
            }
            // Saving the whole object keeps the other two slots as they were loaded.
            ApplicationProxy.application.userPreferences.climateShortcuts = climateShortcuts
        })
    }

    override fun updateParentSettings() {
        refreshUi()
        (activity as? ToolbarMap)?.setViewTitle("Climate shortcuts")
        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
    }

    private fun refreshUi() {
        // With nothing saved, a fresh ClimateShortCuts is used, so all three lines show not_set.
        climateShortcuts = (ApplicationProxy.application.userPreferences.climateShortcuts)?: ClimateShortCuts()
        val awayDes = climateShortcuts.away?.let { getDescription(it) } ?: getString(R.string.not_set)
        self.findViewById<HBImageTextLineItem>(R.id.lineAway).setTextSecondary(awayDes)

        val homeDes = climateShortcuts.home?.let { getDescription(it) } ?: getString(R.string.not_set)
        self.findViewById<HBImageTextLineItem>(R.id.lineHome).setTextSecondary(homeDes)

        val nightDes = climateShortcuts.night?.let { getDescription(it) } ?: getString(R.string.not_set)
        self.findViewById<HBImageTextLineItem>(R.id.lineNight).setTextSecondary(nightDes)
    }

    private fun getDescription(setting: ClimateShortCutSetting): String {
        // The degree symbol comes from resources, so the service formats temperatures with it.
        return ClimateSettingService.getDescription(setting, getString(R.string.symbol_degree))
    }

    /**
     * The shortcut type was set on the ViewModel just before this call.
     */
    private fun startSetup() {
        (activity as? FragmentNavMap)?.startMenuFragment(ClimateShortcutSetupFragment.newInstance(device), ClimateShortcutSetupFragment.TAG)
    }
}
