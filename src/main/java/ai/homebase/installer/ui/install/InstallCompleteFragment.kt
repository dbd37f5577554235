/*
 * Shows the completion screen after a device is added to a unit, built from a space passed in its
 * arguments. newInstance stores the space as a Parcelable, and the lazy space property reads it
 * back on first use in onStart. onStart fills three texts with the space's name and wires the list
 * items to pop the activity's back stack to the assign, unit-info or unit-list screen.
 * updateParentSettings passes 0 for the activity's toolbar menu and navigation icon.
 */
package ai.homebase.installer.ui.install

import ai.homebase.common.cv.HBImageTextLineItem
import ai.homebase.common.model.interface_.ISpace
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.installer.R
import ai.homebase.installer.ui.unit.fragment.DeviceAssignFragment
import ai.homebase.installer.ui.unit.fragment.UnitInfoFragment
import ai.homebase.installer.ui.unit.fragment.UnitListFragment

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class InstallCompleteFragment : BackPressFragment() {

    companion object {
        val TAG: String = InstallCompleteFragment::class.java.simpleName
        private val UNIT_KEY = "$TAG:UNIT"

        fun newInstance(space: ISpace): InstallCompleteFragment {
            val fragment = InstallCompleteFragment()
            val args = Bundle().apply {
                // The cast throws ClassCastException if the ISpace implementation is not
                // Parcelable.
                putParcelable(UNIT_KEY, space as Parcelable)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Throws if the fragment was created without arguments, so it must be created through
     * newInstance.
     */
    private val space: ISpace by lazy { arguments!!.get(UNIT_KEY) as ISpace }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with no parent and kept in the inherited self field, which onStart reads.
        val view = inflater.inflate(R.layout.fragment_install_complete, null)
        self = view
        return view
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the texts and click listeners are reapplied each time the
        // fragment becomes visible again.
        self.apply {
            findViewById<TextView>(R.id.tvCompleteDescription).let { view ->
                view.text = String.format(
                    getString(R.string.formatted_your_device_has_been_added_to_unit_str),
                    space.name
                )
            }

            findViewById<HBImageTextLineItem>(R.id.itemAddAnother).setTextSecondary(
                String.format(
                    getString(R.string.formatted_add_another_device_to_unit_str),
                    space.name
                )
            )
            findViewById<HBImageTextLineItem>(R.id.itemFinish).setTextSecondary(
                String.format(
                    getString(R.string.formatted_see_completed_devices_in_unit_str),
                    space.name
                )
            )

            findViewById<HBImageTextLineItem>(R.id.itemTest).setOnClickListener {
                (activity as? SnackBarMap.topBanner)?.displayTopBanner(
                    "TODO\nTalk to alex/sam about returning a complete device on device create"
                    , true
                )
            }

            // Each navigation item works only when the activity implements FragmentNavMap;
            // otherwise the click does nothing. The target fragment's TAG names the back-stack
            // entry to return to.
            findViewById<HBImageTextLineItem>(R.id.itemAddAnother).setOnClickListener {
                (activity as? FragmentNavMap)?.popBackStack(DeviceAssignFragment.TAG, false)
            }

            findViewById<HBImageTextLineItem>(R.id.itemFinish).setOnClickListener {
                (activity as? FragmentNavMap)?.popBackStack(UnitInfoFragment.TAG, false)
            }

            findViewById<HBImageTextLineItem>(R.id.itemRooms).setOnClickListener {
                (activity as? FragmentNavMap)?.popBackStack(UnitListFragment.TAG, false)
            }
        }
    }

    override fun updateParentSettings() {
        super.updateParentSettings()
        (activity as? ToolbarMap)?.setOptionsMenu(0)
        (activity as? ToolbarMap)?.setNavigationIcon(0)
    }

    /**
     * Empty: this fragment adds no back-press handling of its own.
     */
    override fun onChildBackPress() {}
}
