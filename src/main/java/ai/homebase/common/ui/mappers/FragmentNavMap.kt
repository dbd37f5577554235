package ai.homebase.common.ui.mappers

import androidx.fragment.app.Fragment

/**
 * Implemented by hosts that navigate between fragments. Entries are added to the back stack under
 * their tag, so popBackStack(tag, ...) can return to them.
 */
interface FragmentNavMap : FragmentPopBackStackMap, BottomMenuMap {
    fun containsFragmentByTag(tag: String): Boolean
    fun replaceFragment(fragment: Fragment, tag: String)
    fun replaceFragment(fragment: Fragment, tag: String, enter: Int, exit: Int, popEnter: Int, popExit: Int)
    fun replaceFragmentParent(fragment: Fragment, tag: String)
    fun replaceFragmentParent(fragment: Fragment, tag: String, enter: Int, exit: Int, popEnter: Int, popExit: Int)
    fun addFragmentParent(fragment: Fragment, prevFragment: Fragment, tag: String)
    fun addFragment(fragment: Fragment, tag: String)
    fun addFragment(fragment: Fragment, prevFragment: Fragment?, tag: String)
    fun addFragment(fragment: Fragment, tag: String, enter: Int, exit: Int, popEnter: Int, popExit: Int)
    fun addFragment(fragment: Fragment, tag: String, enter: Int, exit: Int, popEnter: Int, popExit: Int, prevFragment: Fragment?)
    fun popBackStack(tag: String, popInclusive: Boolean)
}
