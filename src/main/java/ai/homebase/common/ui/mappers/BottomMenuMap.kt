package ai.homebase.common.ui.mappers

import androidx.fragment.app.Fragment

/**
 * Implemented by hosts that show a bottom menu fragment over a cover view.
 */
interface BottomMenuMap {
    fun startMenuFragment(fragment: Fragment, tag: String)
    fun hideMenuCover()
}
