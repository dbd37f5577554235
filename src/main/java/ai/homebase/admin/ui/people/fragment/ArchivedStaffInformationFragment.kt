/*
 * Shows read-only details of an archived staff member. The user and the person who archived them
 * come from the fragment arguments set by newInstance, and they are bound to the views each time
 * the fragment starts. onCreateView stores the inflated layout in self, which onStart reads, so
 * onStart depends on onCreateView having run first. Both view models are looked up lazily from the
 * fragment registered under PeopleFragment.TAG, and they are null when that fragment isn't found.
 * updateParentSettings sends the user's name and a back icon to the host activity.
 */
package ai.homebase.admin.ui.people.fragment

import ai.homebase.admin.R
import ai.homebase.admin.ui.people.ArchivedVM
import ai.homebase.admin.ui.people.StaffVM
import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Util.DateFormatUtil
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBCUserAvatar
import ai.homebase.common.cv.HBDeviceLine
import ai.homebase.common.extensions.formatRawPhoneNumber
import ai.homebase.common.extensions.android.gone
import ai.homebase.common.extensions.android.getFragment
import ai.homebase.common.model.Admin
import ai.homebase.common.model.ISimpleUser
import ai.homebase.common.model.SimpleStaff
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.ToolbarMap

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

class ArchivedStaffInformationFragment : BackPressFragment() {

    /**
     * Cast from the arguments bundle on first access; it throws if arguments are absent, so it
     * must only be read on an instance built by newInstance.
     */
    private val user: ISimpleUser by lazy {
        this.arguments!!.get(USER_KEY) as ISimpleUser
    }

    private val archiver: ISimpleUser by lazy {
        this.arguments!!.get(ARCHIVED_KEY) as ISimpleUser
    }

    /**
     * Scoped to the people fragment through ViewModelProviders.of, so this screen gets the same
     * instance that fragment uses rather than creating its own.
     */
    private val staffVm: StaffVM? by lazy {
        this.getFragment(PeopleFragment.TAG)?.let {
            ViewModelProviders.of(it).get(StaffVM::class.java)
        }
    }

    private val archiveVm: ArchivedVM? by lazy {
        this.getFragment(PeopleFragment.TAG)?.let {
            ViewModelProviders.of(it).get(ArchivedVM::class.java)
        }
    }

    /**
     * Inflated with a null parent, so the container's layout params are not applied; the root view
     * is kept in self for onStart.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_people_archived_staff_information, null)
            .also { self = it }

    override fun onStart() {
        super.onStart()

        self.findViewById<TextView>(R.id.tvName).text = user.fullName
        self.findViewById<HBCUserAvatar>(R.id.avatar).setup(
                initials = user.initials,
                avatarUrl = user.imageLink
        )

        // staff info
        self.findViewById<HBDeviceLine>(R.id.itemName).setSecondaryText(user.fullName)
        self.findViewById<HBDeviceLine>(R.id.itemEmail).setSecondaryText(user.email)
        self.findViewById<HBDeviceLine>(R.id.itemPhone).setSecondaryText(user.phoneNumber.orEmpty().formatRawPhoneNumber())
        self.findViewById<HBDeviceLine>(R.id.itemDateAdded).setSecondaryText(DateFormatUtil.getMonthDayYear(user.createdAt))
        self.findViewById<HBDeviceLine>(R.id.itemLastActive).setSecondaryText(DateFormatUtil.getMonthDayYear(user.updatedAt))

        // Hides the archived-date row when there is no archive timestamp; the lines below still
        // format the date and set it on that row.
        if (user.archivedAt == null)
            self.findViewById<HBDeviceLine>(R.id.itemArchivedAt).gone()

        val archivedAt = DateFormatUtil.getMonthDayYear(user.archivedAt)
        val archivedBy = archiver.fullName
        self.findViewById<HBDeviceLine>(R.id.itemArchivedAt).setSecondaryText(archivedAt)
        self.findViewById<HBDeviceLine>(R.id.itemArchivedBy).setSecondaryText(archivedBy)

        // The template takes two placeholders, filled in order with the formatted archive date and
        // the archiver's full name.
        self.findViewById<TextView>(R.id.tvArchivedByMessage).text = String.format(getString(R.string.formatted_user_archived_message), archivedAt, archivedBy)

        // The enable button's setup depends on the signed-in user; when nobody is signed in, this
        // block is skipped and the button keeps its layout state.
        ApplicationProxy.application.user?.let {
            val typedUser = it.typedUser
            if (typedUser is Admin && typedUser.superAdmin != null) {
                self.findViewById<HBButton>(R.id.buttonEnable).gone()
                // Tapping shows a confirmation dialog with the user's name; Cancel is given a null
                // listener, so it only dismisses the dialog.
                self.findViewById<HBButton>(R.id.buttonEnable).setClickListener(View.OnClickListener {
                    AlertDialog.Builder(context)
                            .setMessage(String.format(getString(R.string.formatted_are_you_sure_you_want_to_archive_str), user.fullName))
                            .setPositiveButton(R.string.yes) { _, _ ->

                            }
                            .setNegativeButton(R.string.cancel, null)
                            .show()

                })
            } else
                self.findViewById<HBButton>(R.id.buttonEnable).gone()
        }
    }

    /**
     * Each toolbar call goes through a safe cast, so a host activity that doesn't implement
     * ToolbarMap gets no toolbar changes.
     */
    override fun updateParentSettings() {
        val user = user ?: throw Exception("Invalid User passed into $TAG.newInstance()")
        (activity as? ToolbarMap)?.setViewTitle(user.fullName)

        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        (activity as? ToolbarMap)?.setOptionsMenu(0)
    }

    companion object {

        /**
         * The argument keys are prefixed with the class's simple name, for example
         * "ArchivedStaffInformationFragment:USER".
         */
        val TAG: String = ArchivedStaffInformationFragment::class.java.simpleName
        val USER_KEY = "$TAG:USER"
        val ARCHIVED_KEY = "$TAG:ARCHIVED_BY"

        /**
         * Both users are cast to SimpleStaff to be stored as Parcelables, so passing any other
         * ISimpleUser type throws ClassCastException here.
         */
        fun newInstance(user: ISimpleUser, archivedBy: ISimpleUser): ArchivedStaffInformationFragment =
                ArchivedStaffInformationFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(USER_KEY, user as SimpleStaff)
                        putParcelable(ARCHIVED_KEY, archivedBy as SimpleStaff)
                    }
                }
    }
}
