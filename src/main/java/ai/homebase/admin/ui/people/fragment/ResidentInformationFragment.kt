/*
 * Shows one user's profile. The user comes from the arguments bundle that newInstance builds. In
 * onStart it fills the name, avatar, contact and date rows, then asks ResidentVM for the full
 * Resident by id; a successful reply fills and reveals the current-stay section. Create the
 * fragment through newInstance so the bundle holds USER_KEY, because onStart and
 * updateParentSettings throw when no user was stored. The edit pill passes the user to
 * EditResidentInfoFragment through the host activity's FragmentNavMap.
 */
package ai.homebase.admin.ui.people.fragment

import ai.homebase.admin.R
import ai.homebase.admin.ui.people.ResidentVM
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.Util.ConstraintAnimationUtil
import ai.homebase.common.Util.DateFormatUtil
import ai.homebase.common.extensions.formatRawPhoneNumber
import ai.homebase.common.model.ISimpleUser
import ai.homebase.common.model.Resident
import ai.homebase.common.model.SimpleStaff
import ai.homebase.common.model.SimpleTenant
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.ToolbarMap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import kotlinx.android.synthetic.main.fragment_people_resident_information.*
import kotlinx.android.synthetic.main.fragment_people_resident_information.view.*

class ResidentInformationFragment : BackPressFragment() {

    // Scoped to this fragment and created on first use, which is the resident lookup in onStart.
    private val residentVm by lazy {
        ViewModelProviders.of(this).get(ResidentVM::class.java)
    }

    // Read from the arguments once. It is null when the bundle lacks USER_KEY, which happens when
    // newInstance received a user type that it does not store.
    private val user: ISimpleUser? by lazy {
        if (arguments?.containsKey(USER_KEY) == false) {
            null
        } else {
            arguments!![USER_KEY] as ISimpleUser
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent and kept in self; onStart and setupCurrentStay reach their
        // views through it.
        self = inflater.inflate(R.layout.fragment_people_resident_information, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the rows are set again and the resident is fetched again each
        // time the fragment returns.
        user?.let {
            self.tvName.text = user?.fullName
            self.avatar.setup(user?.initials, user?.imageLink)

            self.itemName.setSecondaryText(it.fullName)
            self.itemEmail.setSecondaryText(it.email)
            // A null phone number becomes an empty string before it is formatted.
            self.itemPhone.setSecondaryText(it.phoneNumber.orEmpty().formatRawPhoneNumber())
            self.itemDateAdded.setSecondaryText(DateFormatUtil.getMonthDayYear(user?.createdAt))
            self.itemLastActive.setSecondaryText(DateFormatUtil.getMonthDayYear(user?.updatedAt))
            self.pillEdit.setClickListener(View.OnClickListener {
                val fragment = EditResidentInfoFragment.newInstance(user as SimpleTenant)
                // Navigation happens only when the host activity implements FragmentNavMap;
                // otherwise the click has no effect.
                if (activity != null && activity is FragmentNavMap) {
                    (activity as FragmentNavMap).addFragment(
                        fragment,
                        EditResidentInfoFragment.TAG
                    )
                }
            })
            // Only a Success whose value is a Resident is used. Failures and other values leave
            // the current-stay section as it was.
            residentVm.getResident(user!!.id) { result ->
                if (result is ApiResult.Success<*>) {
                    (result.value as? Resident)?.let {
                        setupCurrentStay(it)
                    }
                }
            }

        } ?: run {
            // Thrown when no user could be read from the arguments.
            throw Exception(
                "Invalid User passed into ${TAG}" +
                    ".newInstance()"
            )
        }
    }

    // Sets the toolbar title to the user's name, the back icon and options menu 0. Each call is
    // skipped when the activity is not a ToolbarMap.
    override fun updateParentSettings() {
        user?.let {
            (activity as? ToolbarMap)?.setViewTitle(it.fullName)
            (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
            (activity as? ToolbarMap)?.setOptionsMenu(0)
        } ?: run {
            throw Exception(
                "Invalid User passed into ${TAG}" +
                    ".newInstance()"
            )
        }
    }

    private fun setupCurrentStay(resident: Resident) {
        // Only the first building is shown; a resident with no buildings gets an empty name.
        val buildingName = resident.buildings.firstOrNull()?.buildingName ?: ""
        val unitNumber = resident.unit.unitNumber
        val leaseMembers = resident.currentLease.leaseMembers
        val leaseStartDate = resident.currentLease.formattedStartDate
        val leaseEndDate = resident.currentLease.formattedEndDate

        // Unit number and building name fill the resource's two placeholders in that order.
        self.tvUnitBuilding.text = getString(R.string.formatted_str_comma_str).format(unitNumber, buildingName)
        self.tvRoommates.text = leaseMembers
        self.tvLeaseInfo.text = getString(R.string.formatted_str_dash_str).format(leaseStartDate, leaseEndDate)

        val constraintUtil = ConstraintAnimationUtil(clParent)
        // The section is revealed only after its texts are set.
        constraintUtil.setVisibility(clCurrentStayWrapper.id, View.VISIBLE)
            .apply()
    }

    companion object {
        val TAG: String = ResidentInformationFragment::class.java.simpleName

        /**
         * Derived from the class name, giving "ResidentInformationFragment:USER".
         */
        val USER_KEY = "$TAG:USER"

        fun newInstance(user: ISimpleUser): ResidentInformationFragment {
            val fragment = ResidentInformationFragment()
            val bundle = Bundle()
            // Only SimpleTenant and SimpleStaff are stored. Any other ISimpleUser leaves the
            // bundle empty, and the fragment then throws in onStart.
            when (user) {
                is SimpleTenant -> bundle.putParcelable(USER_KEY, user)
                is SimpleStaff -> bundle.putParcelable(USER_KEY, user)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
