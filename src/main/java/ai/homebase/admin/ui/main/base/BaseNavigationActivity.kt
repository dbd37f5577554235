/*
 * Provides fragment navigation, toolbar and status bar handling for activities that extend it,
 * using the support fragment manager and views looked up by id. Each navigation call builds one
 * transaction that adds or replaces into one of three containers and records a back stack entry
 * named by the tag. Title changes share a stack of earlier titles, so each setViewTitle should be
 * matched by one setPreviousTitle. The chosen options menu is stored in mMenuId and applied when
 * the menu is rebuilt.
 */
package ai.homebase.admin.ui.main.base

import ai.homebase.admin.R
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.extensions.statusBarHeight
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.StatusBarMap
import ai.homebase.common.ui.mappers.ToolbarMap
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.util.Stack

abstract class BaseNavigationActivity: BaseNotificationActivity(), FragmentNavMap, ToolbarMap, StatusBarMap {
    /**
     * Holds toolbar titles saved by setViewTitle; popping it while empty throws
     * EmptyStackException.
     */
    private val prevTitles = Stack<String>()
    protected var mMenuId: Int = 0
    /**
     * Window UI flags captured at creation; setStatusBarTransparent adds its flags onto this value
     * rather than onto the current flags.
     */
    protected var mDefaultUiProperties = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read after super.onCreate, so it holds the flags as they are once the base classes have
        // run their own onCreate.
        mDefaultUiProperties = window.decorView.systemUiVisibility
    }

    override fun containsFragmentByTag(tag: String): Boolean {
        // True when the manager finds any fragment with this tag, whatever container it sits in.
        return supportFragmentManager.findFragmentByTag(tag) != null
    }

    override fun replaceFragment(fragment: Fragment, tag: String) {
        // The first two animations play when moving forward and the last two when the entry is
        // popped.
        replaceFragment(fragment, tag, R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right)
    }

    /**
     * Same as replaceFragment, but it targets frameLayoutParent instead of frameLayoutContainer.
     */
    override fun replaceFragmentParent(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
                .setPrimaryNavigationFragment(fragment)
                .setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right)
                .replace(R.id.frameLayoutParent, fragment, tag)
                .addToBackStack(tag)
                .commit()
    }

    override fun replaceFragmentParent(fragment: Fragment, tag: String, enter: Int, exit: Int, popEnter: Int, popExit: Int) {
        supportFragmentManager.beginTransaction()
                .setPrimaryNavigationFragment(fragment)
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(R.id.frameLayoutParent, fragment, tag)
                .addToBackStack(tag)
                .commit()
    }

    /**
     * The hide is part of the same back stack entry, so popping it removes the new fragment and
     * shows prevFragment again.
     */
    override fun addFragmentParent(fragment: Fragment, prevFragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
                .setPrimaryNavigationFragment(fragment)
                .setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right)
                .add(R.id.frameLayoutParent, fragment, tag)
                .addToBackStack(tag)
                .hide(prevFragment)
                .commit()
    }

    override fun addFragment(fragment: Fragment, tag: String) {
        // prevFragment defaults to the current primary navigation fragment, which every add and
        // replace here sets. The previous screen is therefore hidden, or nothing is hidden when
        // there is none.
        addFragment(fragment, tag, R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right, supportFragmentManager.primaryNavigationFragment)
    }

    override fun addFragment(fragment: Fragment, prevFragment: Fragment?, tag: String) {
        addFragment(fragment, tag, R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right, prevFragment)
    }

    override fun replaceFragment(fragment: Fragment, tag: String, enter: Int, exit: Int, popEnter: Int, popExit: Int) {
        supportFragmentManager.beginTransaction()
                .setPrimaryNavigationFragment(fragment)
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(R.id.frameLayoutContainer, fragment, tag)
                .addToBackStack(tag)
                .commit()
    }

    /**
     * This overload hides nothing, so the earlier fragment stays visible beneath the new one.
     */
    override fun addFragment(fragment: Fragment, tag: String, enter: Int, exit: Int, popEnter: Int, popExit: Int) {
        supportFragmentManager.beginTransaction()
                .setPrimaryNavigationFragment(fragment)
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .add(R.id.frameLayoutContainer, fragment, tag)
                .addToBackStack(tag)
                .commit()
    }

    override fun addFragment(fragment: Fragment, tag: String, enter: Int, exit: Int, popEnter: Int, popExit: Int, prevFragment: Fragment?) {
        supportFragmentManager.beginTransaction()
                .setPrimaryNavigationFragment(fragment)
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .add(R.id.frameLayoutContainer, fragment, tag)
                .addToBackStack(tag)
                .apply {
                    // A null prevFragment just skips the hide, as happens when there is no primary
                    // navigation fragment yet.
                    if (prevFragment != null)
                        hide(prevFragment)
                }
                .commit()
    }

    override fun startMenuFragment(fragment: Fragment, tag: String) {
        // The cover is shown before the commit and stays up until hideMenuCover is called; popping
        // the menu does not hide it here.
        val popCover = findViewById<View>(R.id.viewMenuFrameCover)
        popCover.visibility = View.VISIBLE
        // Only an enter animation is set, and the primary navigation fragment is left unchanged,
        // so later addFragment calls still hide the screen under the menu.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_out_bottom, 0, 0, 0)
                .add(R.id.frameLayoutMenu, fragment, tag)
                .addToBackStack(tag)
                .commit()
    }

    override fun hideMenuCover() {
        val popCover = findViewById<View>(R.id.viewMenuFrameCover)
        popCover.visibility = View.GONE
    }

    override fun popBackStack() {
        supportFragmentManager.popBackStack()
    }

    override fun popBackStack(tag: String, popInclusive: Boolean) {
        // The tag matches the back stack name given by addToBackStack(tag). Inclusive pops that
        // entry as well; 0 pops only the entries above it.
        supportFragmentManager.popBackStack(tag, if (popInclusive) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0)
    }

    override fun setViewTitle(title: String?, subTitle: String?) {
        // Only the title is saved, so setPreviousTitle restores the title but leaves the subtitle
        // as set here.
        prevTitles.push(findViewById<TextView>(R.id.toolbarTitle).text.toString())
        findViewById<Toolbar>(R.id.toolbar).title = null
        showToolbarElevation()
        findViewById<ImageView>(R.id.toolbarLogo).visibility = View.GONE
        findViewById<TextView>(R.id.toolbarTitle).text = title
        findViewById<TextView>(R.id.toolbarTitle).visibility = View.VISIBLE
        if (subTitle == null) {
            findViewById<TextView>(R.id.toolbarSubtitle).gone()
        } else {
            findViewById<TextView>(R.id.toolbarSubtitle).text = subTitle
            findViewById<TextView>(R.id.toolbarSubtitle).visible()
        }
    }

    override fun setPreviousTitle() {
        showToolbarElevation()
        findViewById<ImageView>(R.id.toolbarLogo).visibility = View.GONE
        // Needs a matching earlier setViewTitle, or pop throws on the empty stack.
        findViewById<TextView>(R.id.toolbarTitle).text = prevTitles.pop()
        findViewById<TextView>(R.id.toolbarTitle).visibility = View.VISIBLE
    }

    override fun showToolBarLogo() {
        hideToolbarElevation()
        findViewById<ImageView>(R.id.toolbarLogo).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbarTitle).visibility = View.GONE
    }

    /**
     * Empty, so the calls in the title methods change nothing, and an elevation cleared by
     * hideToolbarElevation stays at 0.
     */
    override fun showToolbarElevation() {
    }

    override fun setNavigationIcon(drawableId: Int) {
        // A drawable id of 0 means no navigation icon.
        if (drawableId == 0)
            findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
        else
            findViewById<Toolbar>(R.id.toolbar).navigationIcon = resources.getDrawable(drawableId)
    }

    override fun setToolbarColor(color: Int) {
        // The argument is a color resource id that gets resolved here, not an ARGB value.
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(color))
    }

    override fun hideToolbar() {
        findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
    }

    override fun showToolbar() {
        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
    }

    override fun setToolbarVisibility(visibility: Int) {
        findViewById<Toolbar>(R.id.toolbar).visibility = visibility
    }

    override fun hideToolbarElevation() {
        findViewById<Toolbar>(R.id.toolbar).elevation = 0f
    }

    override fun setOptionsMenu(menuId: Int) {
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, which inflates the new
        // mMenuId.
        mMenuId = menuId
        invalidateOptionsMenu()
    }

    override fun setStatusBarDefault() {
        removeToolbarPadding()
        // Color and flags come from intent extras. They fall back to a transparent bar and no
        // flags when the extras are missing.
        window.statusBarColor = intent.getIntExtra("STATUS_BAR_COLOR", Color.TRANSPARENT)
        window.decorView.systemUiVisibility = intent.getIntExtra("STATUS_BAR_UI_VISIBILITY", 0)
        window.decorView.requestApplyInsets()
    }

    override fun setStatusBarTransparent() {
        window.statusBarColor = Color.TRANSPARENT
        // LAYOUT_FULLSCREEN draws content behind the status bar, so addToolbarPadding pushes the
        // toolbar contents down by the status bar height.
        window.decorView.systemUiVisibility = (mDefaultUiProperties or View.SYSTEM_UI_FLAG_LAYOUT_STABLE) or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        addToolbarPadding()
    }

    override fun addToolbarPadding() {
        // This also sets the left, right and bottom padding to 0. removeToolbarPadding only resets
        // the top padding.
        findViewById<Toolbar>(R.id.toolbar).setPadding(0, resources.statusBarHeight, 0, 0)
    }

    fun removeToolbarPadding() {
        // The cast requires the toolbar's parent to be a ConstraintLayout; any other parent throws
        // ClassCastException.
        val lp = findViewById<Toolbar>(R.id.toolbar).layoutParams as ConstraintLayout.LayoutParams
        lp.topMargin = 0
        findViewById<Toolbar>(R.id.toolbar).layoutParams = lp
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setPadding(toolbar.paddingLeft, 0, toolbar.paddingRight, toolbar.paddingBottom)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // When no menu was chosen, menu_empty is inflated instead.
        if (mMenuId != 0)  {
            menuInflater.inflate(mMenuId, menu)
        }
        else
            menuInflater.inflate(R.menu.menu_empty, menu)
        // Returning true lets the inflated menu be displayed.
        return true
    }
}
