/*
 * Shows a screen where the signed-in user changes their email or phone number, set up by an
 * InfoType passed in the arguments bundle. newInstance stores the enum name under INFO_TYPE, and
 * infoType reads it back lazily. onStart fills the texts and input types from that enum, wires the
 * save button to UserEditViewModel and observes its updateState. Each state goes to a render
 * method. On success the app-wide user object is changed in place and passed to
 * ApplicationProxy.application.updateUser, then a dialog and a top banner are shown before the
 * screen goes back.
 */
package ai.homebase.common.ui.user

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.R
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBEmptyState
import ai.homebase.common.cv.HBInputLine
import ai.homebase.common.extensions.android.dismissKeyboard
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.common.ui.mappers.ToolbarMap

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

class UserEditFragment : BackPressFragment() {

    companion object{
        val TAG: String = UserEditFragment::class.java.simpleName
        val INFO_TYPE: String = "$TAG:INFO"

        fun newInstance(type: InfoType) : UserEditFragment{
            val fragment: UserEditFragment = UserEditFragment()

            val bundle: Bundle = Bundle()
            bundle.putString(INFO_TYPE, type.name)
            fragment.arguments = bundle
            return  fragment
        }
    }

    internal val userViewModel: UserEditViewModel by lazy {
        ViewModelProviders.of(this).get(UserEditViewModel::class.java!!)
    }

    internal val infoType : InfoType by lazy {
        // arguments!! throws if the fragment was not built through newInstance, and valueOf throws
        // for a name that matches no constant.
        InfoType.valueOf(arguments!!.get(INFO_TYPE) as String)
    }

    /**
     * Each constant holds only string resource ids, which onStart resolves with getString.
     */
    enum class InfoType(val title: Int,
                        val description: Int,
                        val infoLabel: Int,
                        val confirmInfoLabel: Int,
                        val infoHint: Int,
                        val confirmInfoHint: Int){
        Email(R.string.user_edit_email_title,
            R.string.user_edit_email_description,
            R.string.user_edit_email_info_label,
            R.string.user_edit_email_confirm_info_label,
            R.string.user_edit_email_info_hint,
            R.string.user_edit_email_confirm_info_hint),
        Phone(R.string.user_edit_phone_title,
            R.string.user_edit_phone_description,
            R.string.user_edit_phone_info_label,
            R.string.user_edit_phone_confirm_info_label,
            R.string.user_edit_phone_info_hint,
            R.string.user_edit_phone_confirm_info_hint)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflating with a null parent means the XML root's layout params are not resolved against
        // container. The view is kept in self, which every later findViewById call relies on, so
        // this must run before onStart.
        val layout: View = inflater.inflate(R.layout.fragment_user_info_edit, null)
        self = layout
        return self
    }

    override fun onStart() {
        super.onStart()
        // Hidden without animation so the loader overlay never shows when the screen starts or
        // comes back.
        self.findViewById<HBEmptyState>(R.id.emptyStateUserEdit).hideImmediate()
        self.findViewById<TextView>(R.id.tvTitle).text = getString(infoType.title)
        self.findViewById<TextView>(R.id.tvDescription).text = getString(infoType.description)
        self.findViewById<HBInputLine>(R.id.hbilInfo).setLabel(getString(infoType.infoLabel))
        self.findViewById<HBInputLine>(R.id.hbilInfo).setInputHint(getString(infoType.infoHint))
        self.findViewById<HBInputLine>(R.id.hbilInfoConfirm).setLabel(getString(infoType.confirmInfoLabel))
        self.findViewById<HBInputLine>(R.id.hbilInfoConfirm).setInputHint(getString(infoType.confirmInfoHint))
        // The when covers both enum constants, so adding a constant requires a new branch here.
        when(infoType){
            InfoType.Email -> {
                self.findViewById<HBInputLine>(R.id.hbilInfo).setInputType(HBInputLine.InputType.Email)
                self.findViewById<HBInputLine>(R.id.hbilInfoConfirm).setInputType(HBInputLine.InputType.Email)
            }
            InfoType.Phone -> {
                self.findViewById<HBInputLine>(R.id.hbilInfo).setInputType(HBInputLine.InputType.Phone)
                self.findViewById<HBInputLine>(R.id.hbilInfoConfirm).setInputType(HBInputLine.InputType.Phone)
            }
        }

        self.findViewById<HBButton>(R.id.buttonSave).setClickListener(
            View.OnClickListener {
                // The overlay is shown at once and hidden again after delayAction(1000), whatever
                // the outcome. The render methods may show the loader or hide it in the meantime.
                self.findViewById<HBEmptyState>(R.id.emptyStateUserEdit).visibility = View.VISIBLE
                delayAction(1000) {
                    self.findViewById<HBEmptyState>(R.id.emptyStateUserEdit).visibility = View.GONE
                }

                // With no signed-in user nothing is read or sent, and only the timed overlay
                // appears.
                ApplicationProxy.application.user?.let {
                    val newinfo = self.findViewById<HBInputLine>(R.id.hbilInfo).getInputText()
                    val newinfoConfirm = self.findViewById<HBInputLine>(R.id.hbilInfoConfirm).getInputText()
                    val password = self.findViewById<HBInputLine>(R.id.hbilPassword).getInputText()

                    when(infoType){
                        InfoType.Email -> userViewModel.saveEmail(it, newinfo, newinfoConfirm, password)
                        InfoType.Phone -> userViewModel.savePhone()
                    }
                }
            }
        )


        // The hasObservers check stops a second observer from being added when onStart runs again
        // after the screen returns to the foreground. The observer is bound to this fragment's
        // lifecycle.
        if (!userViewModel.updateState.hasObservers()) userViewModel.updateState.observe(this, Observer {
            // A null context means the fragment is detached, so no views or strings are touched.
            if (it == null || context == null) return@Observer

            when(it){
                is UserEditViewModel.UpdateInfoState.Updating -> renderStateUpdating()
                is UserEditViewModel.UpdateInfoState.Error -> renderStateError(it.messageId)
                is UserEditViewModel.UpdateInfoState.ErrorApi -> renderStateError(it.message)
                is UserEditViewModel.UpdateInfoState.Success -> renderStateSuccess()
            }
        })

    }

    private fun renderStateSuccess() {
        // If the activity is gone, the shared user is left unchanged.
        val parent = activity ?: return
        ApplicationProxy.application.user?.let {
            when(infoType){
                InfoType.Email -> {
                    // The stored value is the field's text at the moment Success arrives. For
                    // email, the verified flag is also reset.
                    it.email = self.findViewById<HBInputLine>(R.id.hbilInfo).getInputText()
                    it.isEmailVerified = false
                }
                InfoType.Phone -> {
                    it.phoneNumber = self.findViewById<HBInputLine>(R.id.hbilInfo).getInputText()
                }
            }

            ApplicationProxy.application.updateUser(it)
            // pendingEmail is set only in the Email case, after updateUser has received the
            // changed user.
            if (infoType == InfoType.Email) ApplicationProxy.application.pendingEmail = self.findViewById<HBInputLine>(R.id.hbilInfo).getInputText()

            // The activity must implement SnackBarMap.topBanner, or the cast in the
            // positive-button handler throws. The banner and the navigation back happen only when
            // the user taps the button.
            AlertDialog.Builder(context)
                .setMessage(getString(R.string.user_update_email_info_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.got_it), { _, _ ->
                    (parent as SnackBarMap.topBanner).displayTopBanner(getString(R.string.message_success_user_info_update),false)
                    onChildBackPress()
                })
                .show()

            self.findViewById<HBEmptyState>(R.id.emptyStateUserEdit).hide()
        }

    }

    /**
     * The overlay is hidden before the activity check, so it is cleared even when no banner can be
     * shown.
     */
    private fun renderStateError(message: String) {
        self.findViewById<HBEmptyState>(R.id.emptyStateUserEdit).hide()
        val parent = activity ?: return
        (parent as SnackBarMap.topBanner).displayTopBanner(
            message,
            false
        )

    }

    /**
     * Resolves the resource id to text so both error states end in the same banner path.
     */
    private fun renderStateError(messageId: Int) {
        renderStateError(getString(messageId))
    }

    private fun renderStateUpdating() {
        self.findViewById<HBEmptyState>(R.id.emptyStateUserEdit).showLoader()
    }


    override fun onPause() {
        super.onPause()
        // Closes the soft keyboard when the screen loses focus, so it does not stay over the next
        // screen.
        context?.let { it.dismissKeyboard(self) }
    }

    override fun updateParentSettings() {
        val parent = activity ?: return
        // The activity must implement ToolbarMap, or this cast throws. The title is cleared here,
        // and the screen's own tvTitle carries it instead.
        val map = parent as ToolbarMap
        map.setViewTitle(null)
        map.hideToolbarElevation()
        map.setNavigationIcon(R.drawable.homebase_navigation_back_black)
    }


}
