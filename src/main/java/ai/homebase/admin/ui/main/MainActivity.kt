package ai.homebase.admin.ui.main

import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.map.SnackBarMap
import ai.homebase.admin.ui.account.AccountFragmentBuildings
import ai.homebase.admin.ui.main.base.BaseNavigationActivity
import ai.homebase.admin.ui.main.fragment.MainFragment
import ai.homebase.common.Util.ScreenUtil
import ai.homebase.common.extensions.android.lastFragment
import ai.homebase.common.model.Device
import ai.homebase.common.notification.fragment.NotificationEditAllMenuFragment
import ai.homebase.common.notification.fragment.NotificationSettingsFragment
import ai.homebase.common.services.MediaService
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.iot.DeviceLogFragment
import ai.homebase.common.ui.mappers.SplitScreenVideoMap
import ai.homebase.installer.ui.nav.InstallerNav
import ai.homebase.iot.climate.fragment.ClimateFragment
import ai.homebase.iot.interfaces.IDeviceFAQ
import ai.homebase.iot.navigators.DeviceNav
import ai.homebase.iot.navigators.LockNav

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.TextureView
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar

import io.intercom.android.sdk.Intercom

import kotlinx.android.synthetic.main.activity_main.*

/**
 * The signed-in admin's screen: MainFragment (the notification, access and more tabs) is its root,
 * and every screen those tabs open is added on top of it. It is also the navigator that the device,
 * lock and installer screens cast their activity to. Permissions (IPermissionControl) come from
 * BasePermissionActivity and back-stack pops (FragmentPopBackStackMap) from BaseNavigationActivity.
 */
class MainActivity : BaseNavigationActivity(), DeviceNav, LockNav, InstallerNav, SnackBarMap,
    SplitScreenVideoMap {
    companion object {
        val TAG: String = MainActivity::class.java.simpleName

        fun newInstance(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            // These flags clear the whole task, so back cannot return to the splash or login
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return intent
        }
    }

    /**
     * The instance the access and more tabs share (both scope it to this activity), so a device
     * read or saved here is the one their lists show.
     */
    private val buildingDeviceViewModel: BuildingDeviceViewModel by lazy {
        ViewModelProviders.of(this).get(BuildingDeviceViewModel::class.java)
    }

    /**
     * The lock videos play in a view between the menu cover and the bottom menu, filling the space
     * above the menu. It is created on first use.
     */
    private val mediaService: MediaService by lazy {
        val videoView = TextureView(this)
        videoView.visibility = View.GONE
        val params = ConstraintLayout.LayoutParams(0, 0).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToTop = R.id.frameLayoutMenu
        }
        clMainRoot.addView(videoView, clMainRoot.indexOfChild(frameLayoutMenu), params)
        MediaService(this, videoView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Logout navigates to the login screen only when the current activity is not login.
        HomebaseAdmin.app.setCurrentActivity(TAG)

        // Called on every back stack change. When no fragment is left, the tabs are back on
        // screen and the current tab sets the toolbar again. A pop also lets the screen it uncovers
        // reload what the popped screen may have changed.
        var entries = supportFragmentManager.backStackEntryCount
        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = supportFragmentManager.lastFragment()
            val popped = supportFragmentManager.backStackEntryCount < entries
            entries = supportFragmentManager.backStackEntryCount
            if (fragment != null) {
                (fragment as? BackPressFragment)?.updateParentSettings()
                if (popped) (fragment as? BackPressFragment)?.onPopRefresh()
            } else {
                setNavigationIcon(0)
                (supportFragmentManager.findFragmentByTag(MainFragment.TAG) as? MainFragment)?.updateCurrentItem()
            }
        }

        // First load. MainFragment is added without addToBackStack, so it never counts as a back
        // stack entry. As the primary navigation fragment it is hidden by the first addFragment.
        if (savedInstanceState == null) {
            val mainFragment = MainFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .add(R.id.frameLayoutContainer, mainFragment, MainFragment.TAG)
                .setPrimaryNavigationFragment(mainFragment)
                .commit()
        }
    }

    override fun onStart() {
        super.onStart()
        setSupportActionBar(toolbar)
        title = null

        // STATUS BAR - store the default values
        intent.putExtra("STATUS_BAR_UI_VISIBILITY", window.decorView.systemUiVisibility)
        intent.putExtra("STATUS_BAR_COLOR", window.statusBarColor)

        // The toolbar's top margin equals the status bar height, so it starts below the status bar
        // once setStatusBarTransparent() runs.
        val params = toolbar.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = ScreenUtil.getStatusBarHeight(resources)
        setStatusBarTransparent()
        hideToolbarElevation()

        // Allow clicking anywhere to close the menu.
        viewMenuFrameCover.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The items of the notification menus are handled here, as the fragments that set those
        // menus do not handle them. Any other item goes on to the fragments.
        when (item.itemId) {
            // The toolbar's home/up button follows the same path as the system back key.
            android.R.id.home -> onBackPressed()
            R.id.menuNotificationSettings -> {
                addFragment(NotificationSettingsFragment.newInstance(), NotificationSettingsFragment.TAG)
                return true
            }
            R.id.menuNotificationsEditAll -> {
                startMenuFragment(NotificationEditAllMenuFragment.newInstance(), NotificationEditAllMenuFragment.TAG)
                return true
            }
            R.id.menuDeviceHelp -> {
                // The device screens that set menu_device_help answer it themselves.
                when (val fragment = supportFragmentManager.lastFragment()) {
                    is IDeviceFAQ -> fragment.onDeviceHelpSelected()
                    is ClimateFragment -> fragment.onDeviceHelpSelected()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        if (fm.backStackEntryCount > 0) {
            // Popping the last entry returns to the tabs, which show no navigation icon.
            if (fm.backStackEntryCount == 1) {
                setNavigationIcon(0)
            }
            val frag = fm.lastFragment()
            // A visible BackPressFragment handles back itself, after any open menu cover is
            // hidden. The default back action runs only otherwise.
            if (frag != null && frag.isVisible && frag is BackPressFragment) {
                if (viewMenuFrameCover.visibility == View.VISIBLE)
                    viewMenuFrameCover.visibility = View.GONE
                frag.onChildBackPress()
                return
            }
        }
        super.onBackPressed()
        // trigger options menu update
        invalidateOptionsMenu()
    }

    /**
     * DeviceNav: the devices live in the shared BuildingDeviceViewModel.
     */
    override fun getDevice(device: Device): Device? {
        return buildingDeviceViewModel.getDevice(device)
    }

    override fun saveDevice(device: Device) {
        buildingDeviceViewModel.updateDevice(device)
    }

    override fun showActivityLog(device: Device) {
        addFragment(DeviceLogFragment.newInstance(device), DeviceLogFragment.TAG)
    }

    override fun onDeviceFAQSelected(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun reportProblem() {
        Intercom.client().displayMessenger()
    }

    /**
     * LockNav: the error code is put into a new support message for the admin to send.
     */
    override fun onIntercomWithError(error: String) {
        Intercom.client().displayMessageComposer(error)
    }

    /**
     * InstallerNav: the admin's building list; picking one makes it current and pops back.
     */
    override fun onBuildingSwitcher() {
        addFragment(AccountFragmentBuildings.newInstance(), AccountFragmentBuildings.TAG)
    }

    override fun showSnackBar(message: String) {
        createSnackMessage(message, Snackbar.LENGTH_LONG)
    }

    override fun showSnackBarError(message: String?) {
        createSnackError(message ?: getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG)
    }

    override fun startVideo(videoId: Int) {
        mediaService.start(videoId)
    }

    override fun stopVideo() {
        mediaService.stop()
    }
}
