/*
 * Inflates the menu_bottom_location_info layout, keeps it in self and returns it; all other
 * behaviour comes from BottomNavigationMenuFragment.
 */
package ai.homebase.admin.ui.location.fragment

import ai.homebase.admin.R
import ai.homebase.common.ui.base.BottomNavigationMenuFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class SplitMenuLocationInfoFragment : BottomNavigationMenuFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        self = inflater.inflate(R.layout.menu_bottom_location_info, null)
        return self
    }

    companion object {
        val TAG: String = SplitMenuLocationInfoFragment::class.java.simpleName

        /**
         * Needs no arguments, unlike the fragments that carry a building in their bundle.
         */
        fun newInstance(): SplitMenuLocationInfoFragment = SplitMenuLocationInfoFragment()
    }
}
