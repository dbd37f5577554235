/*
 * Builds the admin app's "More" screen, with one list of management entries, one of account and
 * support entries, and an installer list that appears only when installer mode is on. Each list's
 * click callback hands this fragment to the tapped item's action, which can then call the
 * IAccountMore handlers. Most handlers push another fragment through the activity's
 * FragmentNavMap, and the rest open the web manager, the Intercom messenger or a logout dialog.
 * onStart rebuilds all lists and the version label, and arms the hidden tap counter that can
 * switch installer mode on.
 */
package ai.homebase.admin.ui.main.fragment

import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.ui.location.fragment.LocationSettingListFragment
import ai.homebase.admin.ui.main.BuildingDeviceViewModel
import ai.homebase.admin.ui.main.adapter.MoreAdapter
import ai.homebase.admin.ui.people.fragment.PeopleFragment
import ai.homebase.common.HBAnalytics
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.notification.fragment.NotificationSettingsFragment
import ai.homebase.common.ui.account.AccountFragment
import ai.homebase.common.ui.base.UpdatingFragmentBase
import ai.homebase.common.ui.login.UserSessionsFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.installer.ui.unit.fragment.UnitListFragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import io.intercom.android.sdk.Intercom

import kotlinx.android.synthetic.main.fragment_more.view.*

import java.util.Locale

class MoreFragment : UpdatingFragmentBase(), IAccountMore {

    /**
     * Scoped to the host activity, so it is shared with other fragments of that activity; it is
     * null if it is first read while the fragment is detached.
     */
    private val buildingDeviceViewModel by lazy {
        activity?.let {
            ViewModelProviders.of(it).get(BuildingDeviceViewModel::class.java)
        }
    }

    /**
     * Life Cycle and overridden methods
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated without a parent and kept in self, which every setup method reads,
        // so onCreateView must run before onStart.
        self = inflater.inflate(R.layout.fragment_more, null)
        return self
    }

    /**
     * Runs on every start, so adapters and the tap counter are recreated each time the fragment
     * returns to the foreground.
     */
    override fun onStart() {
        super.onStart()
        setupManage()
        setupAccount()
        setupInstaller()
        self.findViewById<TextView>(R.id.tvVersion).text =
            String.format(
                Locale.getDefault(),
                "%s %s",
                getString(R.string.text_version),
                "2021.1.29"
            )
        // Set up last, after setupInstaller, so a later switch-on can reuse setupInstaller to
        // reveal the list.
        setupInstallerCounter()
    }

    /**
     * Private Methods
     */
    private fun setupManage() {
        self.rvPeople.apply {
            layoutManager = LinearLayoutManager(context)
            // The callback passes this fragment as the IAccountMore target, which lets the item's
            // action choose the matching handler.
            adapter = MoreAdapter(
                listOf(AccountMoreItem.People, AccountMoreItem.LocationSettings),
                MoreAdapter.AdapterType.Manage,
                { it.action.invoke(this@MoreFragment) })
        }
    }

    private fun setupAccount() {
        self.rvAccount.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = MoreAdapter(
                listOf(
                    AccountMoreItem.WebManager,
                    AccountMoreItem.Account,
                    AccountMoreItem.HomebaseHelp,
                    AccountMoreItem.NotificationSetting,
                    AccountMoreItem.Session,
                    AccountMoreItem.Logout
                ),
                MoreAdapter.AdapterType.AccountSupport,
                { it.action.invoke(this@MoreFragment) })
        }
    }

    private fun setupInstaller() {
        // When the flag is off, the list's visibility is left as the layout defines it.
        if (HomebaseAdmin.app.adminPreferences.isInstaller) {
            self.rvInstaller.visible()
            self.rvInstaller.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = MoreAdapter(
                    listOf(AccountMoreItem.Installer),
                    MoreAdapter.AdapterType.Installer,
                    { it.action.invoke(this@MoreFragment) })
            }
        }
    }

    // Ten taps on the version label within 30 seconds switch on installer mode
    private fun setupInstallerCounter() {
        // Both counters are locals captured by the click listener, so they reset whenever onStart
        // re-registers it.
        var installerCount = 0
        var lastCountTime = System.currentTimeMillis()
        self.tvVersion.setOnClickListener {
            if (!HomebaseAdmin.app.adminPreferences.isInstaller) {
                // The window is measured from the first tap of a run, not from the last tap. For
                // example, taps at 0 s and 31 s give a count of 1 at 31 s, because the second tap
                // starts a new run.
                if (installerCount == 0 || lastCountTime + 30 * 1000 < System.currentTimeMillis()) {
                    installerCount = 0
                    lastCountTime = System.currentTimeMillis()
                }
                installerCount++
                if (installerCount >= 10) {
                    // The flag is saved before setupInstaller is called, because setupInstaller
                    // reads it. Later taps are then ignored by the outer check.
                    HomebaseAdmin.app.adminPreferences.isInstaller = true
                    setupInstaller()
                }
            }
        }
    }

    /**
     * interface methods
     */
    override fun onPeopleSelected() {
        (activity as? FragmentNavMap)?.addFragment(
            PeopleFragment.newInstance(),
            PeopleFragment.TAG
        )
    }

    /**
     * Opens the address in whatever app handles ACTION_VIEW for it, usually a browser.
     */
    override fun onWebManagerSelected() {
        val url = "https://manager.example/"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    /**
     * Like the other navigation handlers, this does nothing if the activity does not implement
     * FragmentNavMap.
     */
    override fun onAccountSelected() {
        (activity as? FragmentNavMap)?.addFragment(
            AccountFragment.newInstance(),
            AccountFragment.TAG
        )
    }

    /**
     * The messenger is opened first, and the analytics event is recorded afterwards.
     */
    override fun onHelpSelected() {
        Intercom.client().displayMessenger()
        HBAnalytics.HomebaseSupport.onIntercomOpened()
    }

    override fun onLogoutSelected() {
        val builder = AlertDialog.Builder(requireContext())
        // The dialog cannot be cancelled, so the user must answer Yes or No. Only Yes calls
        // logoutAdmin.
        builder.setMessage(R.string.account_fragment_exit_dialog_message)
            .setCancelable(false)
            .setPositiveButton(R.string.yes) { _, _ ->
                HomebaseAdmin.app.logoutAdmin()
            }
            .setNegativeButton(R.string.no) { dialog, _ ->
                dialog.cancel()
            }
        val exitDialog = builder.create()
        exitDialog.show()
    }

    override fun onNotificationSettingSelected() {
        (activity as? FragmentNavMap)?.addFragment(
            NotificationSettingsFragment.newInstance(),
            NotificationSettingsFragment.TAG
        )
    }

    override fun onSessionSelected() {
        (activity as? FragmentNavMap)?.addFragment(
            UserSessionsFragment.newInstance(),
            UserSessionsFragment.TAG
        )
    }

    override fun onLocationSettingsSelected() {
        (activity as? FragmentNavMap)?.addFragment(
            LocationSettingListFragment.newInstance(),
            LocationSettingListFragment.TAG
        )
    }

    override fun onInstallerSelected() {
        (activity as? FragmentNavMap)?.addFragment(
            UnitListFragment.newInstance(),
            UnitListFragment.TAG
        )
    }

    /**
     * Refreshes the toolbar each time the fragment becomes visible. A false hint leaves the
     * toolbar unchanged.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            updateParentSettings()
        }
    }

    /**
     * Each call is skipped on its own if the activity does not implement ToolbarMap.
     */
    override fun updateParentSettings() {
        (activity as? ToolbarMap)?.setViewTitle(getString(R.string.more))
        (activity as? ToolbarMap)?.setNavigationIcon(0)
        (activity as? ToolbarMap)?.setOptionsMenu(0)
    }

    companion object {
        /**
         * Used as the tag when this fragment is added, so it can be found again by its class name.
         */
        val TAG: String = MoreFragment::class.java.simpleName

        /**
         * Factory Constructors
         */
        fun newInstance(): MoreFragment {
            return MoreFragment()
        }
    }
}
