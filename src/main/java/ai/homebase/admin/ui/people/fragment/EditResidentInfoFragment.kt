/*
 * Shows an edit form for one resident, passed in as a parcelable argument, and saves the edited
 * fields through ResidentVM. The avatar, name, inputs and save listener are set in onStart; the
 * inputs are prefilled once for each inflated view. On save the current input text goes to
 * updateResident together with the resident's id, unchanged birthday and the signed-in user's id,
 * and a status callback drives the result. Failure stops the button's loading state and shows an
 * error banner. Success refreshes the PeopleFragment found by its tag, shows a confirmation banner
 * and navigates back to it.
 */
package ai.homebase.admin.ui.people.fragment

import ai.homebase.admin.R
import ai.homebase.admin.ui.people.ResidentVM
import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.util.ApiResult
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBCUserAvatar
import ai.homebase.common.cv.HBInputLine
import ai.homebase.common.extensions.android.getFragment
import ai.homebase.common.model.ISimpleUser
import ai.homebase.common.model.SimpleTenant
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.SnackBarMap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

class EditResidentInfoFragment : BackPressFragment() {

    /**
     * Read lazily from the arguments that newInstance sets; the !! throws when the fragment has no
     * arguments, and the cast throws when the stored value is not an ISimpleUser.
     */
    private val user: ISimpleUser by lazy {
        arguments!![USER_KEY] as ISimpleUser
    }

    /**
     * Scoped to this fragment, so the view model lives only as long as this fragment, not the
     * activity.
     */
    private val residentVm: ResidentVM by lazy {
        ViewModelProviders.of(this@EditResidentInfoFragment).get(ResidentVM::class.java)
    }

    companion object {
        val TAG: String = EditResidentInfoFragment::class.java.simpleName
        /**
         * Built from the class's simple name, for example "EditResidentInfoFragment:USER", so it
         * is unique to this screen's arguments.
         */
        private val USER_KEY: String = TAG + ":USER"

        fun newInstance(user: SimpleTenant): EditResidentInfoFragment {
            val editResidentInfoFragment = EditResidentInfoFragment()
            val args = Bundle()
            args.putParcelable(USER_KEY, user)
            editResidentInfoFragment.arguments = args
            return editResidentInfoFragment
        }
    }

    /**
     * Reset in onCreateView so that each newly inflated view gets its inputs filled once.
     */
    private var fieldsFilled = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fieldsFilled = false
        self = inflater.inflate(R.layout.fragment_edit_resident_info, null)
        return self
    }

    /**
     * Runs on every start; the inputs are filled with the values passed in newInstance only on
     * the first start of each view, so typed edits survive a return to the screen.
     */
    override fun onStart() {
        super.onStart()
        self.findViewById<HBCUserAvatar>(R.id.avatar)
            .setup(user.initials, user.imageLink)
        if (!fieldsFilled) {
            self.findViewById<HBInputLine>(R.id.inputFirstName).setInputText(user.firstName)
            self.findViewById<HBInputLine>(R.id.inputLastName).setInputText(user.lastName)
            self.findViewById<HBInputLine>(R.id.inputEmail).setInputText(user.email)
            self.findViewById<HBInputLine>(R.id.inputPhone).setInputText(user.phoneNumber)
            fieldsFilled = true
        }
        self.findViewById<TextView>(R.id.tvName).text = user.fullName
        // Set on every start, so the listener always uses the current view's inputs.
        self.findViewById<HBButton>(R.id.buttonSave).setClickListener(View.OnClickListener {
            onSaveClicked()
        })
    }

    private fun onSaveClicked() {
        // Names, email and phone come from the inputs as currently typed, while the birthday is
        // passed through unchanged; the last argument falls back to -1 when no signed-in user is
        // available.
        residentVm.updateResident(
            user.id,
            self.findViewById<HBInputLine>(R.id.inputFirstName).getInputText(),
            self.findViewById<HBInputLine>(R.id.inputLastName).getInputText(),
            self.findViewById<HBInputLine>(R.id.inputEmail).getInputText(),
            self.findViewById<HBInputLine>(R.id.inputPhone).getInputText(),
            user.birthday,
            ApplicationProxy.getApplication().user?.userId ?: -1
        ) { status ->
            when (status) {
                is ApiResult.InProgress -> self.findViewById<HBButton>(R.id.buttonSave).startLoading()
                is ApiResult.Failure -> {
                    // The screen stays open with the typed values, so the user can press save
                    // again.
                    self.findViewById<HBButton>(R.id.buttonSave).stopLoading()
                    (activity as? SnackBarMap.topBanner)?.displayTopBanner(this.getString(R.string.unable_to_update_user_try_again_later), true)
                }
                is ApiResult.Success<*> -> {
                    // The safe casts make each step a no-op when the PeopleFragment is not found
                    // or the activity lacks the interface; the refresh runs before navigating back
                    // so the list is updated when it reappears.
                    self.findViewById<HBButton>(R.id.buttonSave).stopLoading();
                    (getFragment(PeopleFragment.TAG) as? PeopleFragment)?.refresh()
                    (activity as? SnackBarMap.topBanner)?.displayTopBanner(this.getString(R.string.successfully_updated_user), false)
                    (activity as? FragmentNavMap)?.popBackStack(PeopleFragment.TAG, false)
                }
            }
        }
    }

}
