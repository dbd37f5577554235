/*
 * Shows a profile of one tenant or staff user passed in through the arguments bundle, and lets a
 * super admin archive that user. newInstance stores the user under USER_KEY, and the lazy user
 * property reads it back. onStart then binds the user's name, avatar, contact details and dates
 * into the inflated layout. Archiving goes through StaffVM, which, like ArchivedVM, is taken from
 * the PeopleFragment's scope so that both of its lists can be refreshed afterwards.
 * updateParentSettings puts the user's name in the host toolbar.
 */
package ai.homebase.admin.ui.people.fragment

import ai.homebase.admin.R
import ai.homebase.admin.ui.people.ArchivedVM
import ai.homebase.admin.ui.people.StaffVM
import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Util.DateFormatUtil
import ai.homebase.common.cv.HBCUserAvatar
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.extensions.formatRawPhoneNumber
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.getFragment
import ai.homebase.common.extensions.android.visible
import ai.homebase.common.model.Admin
import ai.homebase.common.model.ISimpleUser
import ai.homebase.common.model.SimpleStaff
import ai.homebase.common.model.SimpleTenant
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.bugsnag.android.Bugsnag

class StaffInformationFragment : BackPressFragment() {
    companion object {
        val TAG: String = StaffInformationFragment::class.java.simpleName
        val USER_KEY = "$TAG:USER"

        fun newInstance(user: ISimpleUser): StaffInformationFragment {
            val fragment = StaffInformationFragment()

            val args = Bundle()
            // Only SimpleTenant and SimpleStaff are stored; any other ISimpleUser leaves the
            // bundle without USER_KEY, so user later resolves to null.
            when (user) {
                is SimpleTenant -> args.putParcelable(USER_KEY, user)
                is SimpleStaff -> args.putParcelable(USER_KEY, user)
            }
            fragment.arguments = args

            return fragment
        }
    }

    val user: ISimpleUser? by lazy {
        // Yields null when the key is absent, which onStart reports and updateParentSettings turns
        // into an exception; otherwise the stored Parcelable is cast back to ISimpleUser.
        if (arguments != null && !arguments!!.containsKey(USER_KEY)) {
            null
        } else {
            arguments!![USER_KEY] as ISimpleUser
        }
    }

    /**
     * Scoped to the fragment found under PeopleFragment.TAG, so this screen shares that fragment's
     * instance; it is null when no such fragment is found, and archiving then does nothing.
     */
    private val staffVm: StaffVM? by lazy {
        getFragment(PeopleFragment.TAG)?.let {
            ViewModelProviders.of(it).get(StaffVM::class.java)
        }
    }

    /**
     * Shared the same way, so reloading it updates the archived list held for PeopleFragment.
     */
    private val archiveVm: ArchivedVM? by lazy {
        getFragment(PeopleFragment.TAG)?.let {
            ViewModelProviders.of(it).get(ArchivedVM::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept in self, which onStart searches for every view it fills.
        self = inflater.inflate(R.layout.fragment_people_staff_information, null)
        return self
    }

    override fun onStart() {
        super.onStart()

        val user = this.user
        if (user == null) {
            // With no user, the views keep their inflated content and only the error is reported.
            Bugsnag.notify(Exception("Invalid User passed into ${TAG}.newInstance()"))

        } else {
            self.findViewById<TextView>(R.id.tvName).text = user.fullName
            self.findViewById<HBCUserAvatar>(R.id.avatar).setup(user.initials, user.imageLink)
            self.findViewById<HBDeviceLine>(R.id.itemName).setSecondaryText(user.fullName)
            self.findViewById<HBDeviceLine>(R.id.itemEmail).setSecondaryText(user.email)
            // A null phone number becomes an empty string before formatting.
            self.findViewById<HBDeviceLine>(R.id.itemPhone).setSecondaryText(user.phoneNumber.orEmpty().formatRawPhoneNumber())
            self.findViewById<HBDeviceLine>(R.id.itemDateAdded).setSecondaryText(DateFormatUtil.getMonthDayYear(user.createdAt))
            self.findViewById<HBDeviceLine>(R.id.itemLastActive).setSecondaryText(DateFormatUtil.getMonthDayYear(user.updatedAt))

            // Archive options are only shown to super admins
            ApplicationProxy.getApplication().user?.let { currentUser ->
                val userRole = currentUser.typedUser
                // Any non-null superAdmin value counts. When the application has no current user,
                // neither branch runs, so the options keep the layout's own visibility.
                if (userRole is Admin && userRole.superAdmin != null) {
                    self.findViewById<TextView>(R.id.labelOptions).visible()
                    self.findViewById<HBDeviceLine>(R.id.itemArchive).visible()
                    self.findViewById<HBDeviceLine>(R.id.itemArchive).setOnClickListener {
                        val dialogBuilder = AlertDialog.Builder(context)
                        dialogBuilder.setMessage(String.format(getString(R.string.formatted_are_you_sure_you_want_to_archive_str), user.fullName))
                                .setPositiveButton(R.string.yes) {_, _ ->
                                    this.staffVm?.archiveStaffMember(user) { result ->
                                        // InProgress comes first; the screen waits for the result.
                                        if (result is ApiResult.InProgress) return@archiveStaffMember
                                        // Runs for every result other than InProgress, whether
                                        // success or failure, reloading both lists before this
                                        // screen is popped.
                                        this.staffVm?.getStaff()
                                        this.archiveVm?.getArchived()

                                        (activity as? FragmentNavMap)?.popBackStack()
                                    }
                                }
                                .setNegativeButton(R.string.cancel, null)
                                .show()
                    }
                } else {
                    self.findViewById<TextView>(R.id.labelOptions).gone()
                    self.findViewById<HBDeviceLine>(R.id.itemArchive).gone()
                }
            }
        }
    }

    override fun updateParentSettings() {
        // Unlike onStart, a missing user here throws instead of being reported; the toolbar calls
        // are skipped if the activity is not a ToolbarMap.
        val user = this.user ?: throw Exception("Invalid User passed into ${TAG}.newInstance()")
        (activity as? ToolbarMap)?.setViewTitle(user.fullName)
        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        (activity as? ToolbarMap)?.setOptionsMenu(0)
    }
}
