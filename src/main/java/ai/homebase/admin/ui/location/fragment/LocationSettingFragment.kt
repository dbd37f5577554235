/*
 * Shows the address of one building and opens an info screen for that building's community
 * resources or its contacts. newInstance stores the building in the argument bundle, and the lazy
 * property reads it on first use. onStart fills the address and wires the two rows, and
 * updateParentSettings sets the host toolbar from the building's name.
 */
package ai.homebase.admin.ui.location.fragment

import ai.homebase.admin.R
import ai.homebase.common.cv.HBImageTextLineItem
import ai.homebase.common.enums.ResourceType
import ai.homebase.common.model.Building
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class LocationSettingFragment : BackPressFragment() {
    /**
     * Throws if the fragment has no arguments, so it must be built through newInstance; the value
     * is read once and then cached.
     */
    private val building: Building by lazy { arguments!![BUILDING_KEY] as Building }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        self = inflater.inflate(R.layout.fragment_location_setting, null)
        return self
    }

    /**
     * Runs every time the fragment starts, so the address is filled in and both listeners are
     * replaced each time.
     */
    override fun onStart() {
        super.onStart()

        // The address format string receives four values: address line, city, state and zip.
        self.findViewById<TextView>(R.id.tvAddress).text = getString(
            R.string.formatted_address_city_state_zip
        ).format(
            building.address1,
            building.cityName,
            building.state,
            building.zip
        )

        requireView().findViewById<HBImageTextLineItem>(R.id.liResources).setOnClickListener {
            (activity as? FragmentNavMap)?.addFragment(
                LocationInfoFragment.newInstance(building, ResourceType.Community),
                this,
                LocationInfoFragment.TAG
            )
        }

        requireView().findViewById<HBImageTextLineItem>(R.id.liContact).setOnClickListener {
            (activity as? FragmentNavMap)?.addFragment(
                LocationInfoFragment.newInstance(
                    building,
                    ResourceType.Contact
                ),
                this,
                LocationInfoFragment.TAG
            )
        }
    }

    override fun updateParentSettings() {
        (activity as? ToolbarMap)?.setViewTitle(building.buildingName)
        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        (activity as? ToolbarMap)?.setOptionsMenu(0)
    }

    companion object {
        val TAG: String = LocationSettingFragment::class.java.simpleName
        /**
         * The key is, for example, LocationSettingFragment:BUILDING, since TAG is the class's
         * simple name.
         */
        private val BUILDING_KEY: String = TAG + ":BUILDING"

        fun newInstance(building: Building): LocationSettingFragment {
            return LocationSettingFragment().apply {
                arguments = Bundle().also {
                    it.putParcelable(BUILDING_KEY, building)
                }
            }
        }
    }
}
