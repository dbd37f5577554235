/*
 * Hosts the admin login screens and sends back presses to the fragment on top before the default
 * handling. Each onStart lays the toolbar out under a transparent status bar and saves the
 * original status bar values into the intent. It also registers a back-stack listener once and, on
 * first load only, adds a LoginFragment to frameLayoutContainer. The options menu comes from
 * mMenuId, or an empty menu when that is 0.
 */
package ai.homebase.admin.ui.login

import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.ui.main.base.BaseNavigationActivity
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.extensions.android.lastFragment
import ai.homebase.common.ui.base.BackPressFragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import butterknife.ButterKnife

import kotlinx.android.synthetic.main.activity_main.*

class LoginActivity : BaseNavigationActivity() {
    // Keeps onStart, which runs each time the activity returns to the foreground, from adding the
    // same back-stack listener more than once.
    private var backStackListenerAdded = false

    companion object {
        val TAG: String = LoginActivity::class.java.simpleName

        fun newInstance(context: Context): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            // Clearing the task makes login the only activity in it, so pressing back here cannot
            // reveal earlier screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        HomebaseAdmin.app.setCurrentActivity(TAG)
    }

    override fun onStart() {
        super.onStart()
        setSupportActionBar(toolbar)
        title = null

        // STATUS BAR - store the default values
        intent.putExtra("STATUS_BAR_UI_VISIBILITY", window.decorView.systemUiVisibility)
        // These values are read before setStatusBarTransparent runs, so the extras hold the status
        // bar settings as they were before this method changed them.
        intent.putExtra("STATUS_BAR_COLOR", window.statusBarColor)

        val params = toolbar.layoutParams as ConstraintLayout.LayoutParams
        // Setting the toolbar's top margin to the status bar height keeps it below the status bar,
        // which becomes transparent on the next line.
        params.topMargin = ScreenUtil.getStatusBarHeight(resources)
        setStatusBarTransparent()
        hideToolbarElevation()

        if (!backStackListenerAdded) {
            backStackListenerAdded = true
            // After each back-stack change the top fragment refreshes the activity's settings; the
            // cast requires that fragment to be a BackPressFragment. With no fragment left, the
            // navigation icon is reset with 0.
            supportFragmentManager.addOnBackStackChangedListener {
                val fragment = supportFragmentManager.lastFragment()
                if (fragment != null) {
                    (fragment as BackPressFragment).updateParentSettings()
                } else {
                    setNavigationIcon(0)
                }
            }
        }

        // Allow clicking anywhere to close the menu.
        viewMenuFrameCover.setOnClickListener {
            onBackPressed()
        }

        // First load
        if (supportFragmentManager.backStackEntryCount <= 0 &&
            supportFragmentManager.findFragmentById(R.id.frameLayoutContainer) == null) {
            supportFragmentManager.beginTransaction().add(R.id.frameLayoutContainer, LoginFragment.newInstance()).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (mMenuId != 0) {
            menuInflater.inflate(mMenuId, menu)
        } else {
            menuInflater.inflate(R.menu.menu_empty, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home/up button acts as back, and the item still goes on to super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        if (fm.backStackEntryCount > 0) {
            // The last entry is about to be consumed, so the navigation icon is reset beforehand.
            if (fm.backStackEntryCount == 1) {
                setNavigationIcon(0)
            }
            val frag = fm.lastFragment()
            // A visible top BackPressFragment handles back itself, after any open menu cover is
            // hidden, and the default back is skipped.
            if (frag != null && frag.isVisible && frag is BackPressFragment) {
                if (viewMenuFrameCover.visibility == View.VISIBLE)
                    viewMenuFrameCover.visibility = View.GONE
                (frag as BackPressFragment).onChildBackPress()
                return
            }
        }
        // Reached when the back stack is empty or the top fragment is not visible or is not a
        // BackPressFragment.
        super.onBackPressed()
        // trigger options menu update
        invalidateOptionsMenu()
    }
}
