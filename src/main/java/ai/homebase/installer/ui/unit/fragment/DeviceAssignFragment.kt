/*
 * Lets the installer choose which kind of device to attach to one space. The space and the unit
 * list arrive as Bundle arguments written by newInstance and are read lazily on first use. onStart
 * wires two rows to push the next fragment through the activity's FragmentNavMap.
 * updateParentSettings fills the toolbar from the building that the space belongs to.
 */
package ai.homebase.installer.ui.unit.fragment

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.model.Admin
import ai.homebase.common.model.interface_.ISpace
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.installer.R
import ai.homebase.installer.ui.install.lock.fragment.TelmetiaInstallFragment

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class DeviceAssignFragment : BackPressFragment() {

    /**
     * This throws if the fragment was built without newInstance, because arguments is
     * force-unwrapped.
     */
    private val space: ISpace by lazy { arguments!![UNIT_KEY] as ISpace }
    private val unitList: ArrayList<ISpace> by lazy { arguments!!.getParcelableArrayList<Parcelable>(UNIT_LIST_KEY) as ArrayList<ISpace> }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept in self, which onStart uses to find both rows.
        return inflater.inflate(R.layout.fragment_assign_select, null).also { self = it }
    }

    override fun onStart() {
        super.onStart()

        self.findViewById<HBDeviceLine>(R.id.itemTelmetiaLock).setOnClickListener {

            // When the space has no hub, tapping this row does nothing.
            if (space.spaceHub != null) {
                // Hub already existed. Move to lock setup screen
                val fragment = TelmetiaInstallFragment.newInstance(space)
                val tag = TelmetiaInstallFragment.TAG
                (activity as? FragmentNavMap)?.addFragment(fragment, this@DeviceAssignFragment, tag)
            }
        }

        self.findViewById<HBDeviceLine>(R.id.itemExistingDevices).setOnClickListener {
            // The same space and unit list are passed on unchanged.
            val fragment = DeviceListFragment.newInstance(space, unitList)
            val tag = DeviceListFragment.TAG
            (activity as? FragmentNavMap)?.addFragment(fragment, this@DeviceAssignFragment, tag)
        }
    }

    override fun updateParentSettings() {
        // The toolbar changes only when a user is signed in and one of their buildings has the
        // space's building id. Otherwise it keeps its previous state.
        ApplicationProxy.application.user?.run {
            (typedUser as Admin).getBuildings().find { it.id == space.spaceBuilding }?.run {
                (activity as? ToolbarMap)?.setViewTitle(getString(R.string.select_a_device), String.format(getString(R.string.formatted_str_comma_str), space.name, buildingName))
                (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
                (activity as? ToolbarMap)?.setOptionsMenu(0)
            }
        }
    }

    companion object {
        val TAG: String = DeviceAssignFragment::class.java.simpleName
        /**
         * Both keys are prefixed with the class name, so they cannot match keys built from another
         * class's TAG.
         */
        private val UNIT_KEY: String = "$TAG:UNIT"
        private val UNIT_LIST_KEY: String = "$TAG:UNIT_LIST"

        fun newInstance(space: ISpace, unitList: ArrayList<ISpace>) = DeviceAssignFragment().apply {
            arguments = Bundle().apply {
                // space must implement Parcelable, or this cast throws.
                putParcelable(UNIT_KEY, space as Parcelable)
                putParcelableArrayList(UNIT_LIST_KEY, unitList)
            }
        }
    }

}
