/*
 * Lets the signed-in user change their password, with an option to sign out afterwards. The save
 * button reads the three password fields and the checkbox. It checks both new passwords against a
 * pattern taken from string resources and against each other, Base64-encodes all three and posts
 * them to the user service. The result is handled on the main thread. Success shows a banner and
 * then either asks the user to confirm a logout or pops back, while failure logs the error and
 * shows its message in a banner.
 */
package ai.homebase.common.ui.user

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.Network.response.EmptyResponse
import ai.homebase.common.Network.util.APIError
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.R
import ai.homebase.common.Tools.Logger
import ai.homebase.common.cv.HBButton
import ai.homebase.common.cv.HBInputLine
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.SnackBarMap.topBanner
import ai.homebase.common.ui.mappers.ToolbarMap
import ai.homebase.homebase.network.API.UserService

import android.app.AlertDialog
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlin.text.Regex

class PasswordUpdateFragment : BackPressFragment() {
    companion object {
        val TAG = PasswordUpdateFragment::class.java.simpleName
        fun newInstance() : PasswordUpdateFragment{
            return PasswordUpdateFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        self = inflater.inflate(R.layout.fragment_password_reset, null)
        return self
    }

    override fun updateParentSettings() {
        (activity as? ToolbarMap)?.setViewTitle("")
        (activity as? ToolbarMap)?.setNavigationIcon(R.drawable.homebase_navigation_back_black)
        (activity as? ToolbarMap)?.hideToolbarElevation()
    }

    override fun onStart() {
        super.onStart()

        // The whole row toggles the checkbox, so taps beside the box also count.
        self.findViewById<FrameLayout>(R.id.flLogoutAll).setOnClickListener {
            self.findViewById<CheckBox>(R.id.checkbox).toggle()
        }

        self.findViewById<HBButton>(R.id.buttonSave).setClickListener(View.OnClickListener {
            // Without a user id there is nothing to post to, so the click does nothing.
            val userId = ApplicationProxy.application.user?.id ?: return@OnClickListener
            val currentPass = self.findViewById<HBInputLine>(R.id.hbilCurrentPass).getInputText()
            val newPass = self.findViewById<HBInputLine>(R.id.hbilNewPass).getInputText()
            val confirmNewPass = self.findViewById<HBInputLine>(R.id.hbilConfirmPass).getInputText()
            val logout = self.findViewById<CheckBox>(R.id.checkbox).isChecked

            val regex = Regex(getString(R.string.password_regex))
            // Regex.matches must match the whole string, not a substring. If the new password
            // passes but the confirmation fails, the constraint banner shows rather than the
            // mismatch one.
            val newPassMeetsConstraints = regex.matches(newPass) && regex.matches(confirmNewPass)
            if (!newPassMeetsConstraints) {
                (activity as? topBanner)?.displayTopBanner(getString(R.string.password_must_meet_constraints), true)
                return@OnClickListener
            } else if (newPass != confirmNewPass) {
                (activity as? topBanner)?.displayTopBanner(getString(R.string.new_passwords_must_match), true)
                return@OnClickListener
            }

            // The API expects the passwords Base64-encoded
            val encodedCurrentPass = Base64.encodeToString(currentPass.toByteArray(), Base64.NO_WRAP)
            // toByteArray uses UTF-8, and NO_WRAP keeps each encoded value on one line with no
            // line breaks inserted.
            val encodedNewPass = Base64.encodeToString(newPass.toByteArray(), Base64.NO_WRAP)
            val encodedConfirmedPass = Base64.encodeToString(confirmNewPass.toByteArray(), Base64.NO_WRAP)
            // The logout flag is sent with the encoded passwords, and below it also decides what
            // happens after success.
            val body = UserService.PostUserPasswordChangeRequest(encodedCurrentPass, encodedNewPass, encodedConfirmedPass, logout)
            val obs = UserService.getInstance().postUserPasswordChange(userId, body)
            // Callbacks run on the main thread because they touch views and show dialogs.
            obs.observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CallbackWrapper<EmptyResponse>() {
                override fun onSuccess() {
                    // The response can arrive after the fragment is detached. getString would then
                    // throw and there would be no activity, so it stops here.
                    if (!isAdded) return
                    (activity as? topBanner)?.displayTopBanner(getString(R.string.password_successfully_updated), false)
                    // With logout checked, the app logs out only after the user taps okay.
                    // Otherwise this screen is popped off the back stack.
                    if (logout) {
                        AlertDialog.Builder(context)
                                .setMessage(getString(R.string.change_password_logout_dialog_message))
                                .setPositiveButton(getString(R.string.okay), { _, _ ->
                                    ApplicationProxy.application.logout()
                                })
                                .create()
                                .show()
                    } else {
                        (activity as? FragmentNavMap)?.popBackStack()
                    }
                }

                override fun onFailure(error: APIError) {
                    // The base handling and logging run before the attachment check, so the error
                    // is logged even when no UI remains.
                    super.onFailure(error)
                    Logger.logObjectAsError(error)
                    if (!isAdded) return
                    var errorMsg = error.message
                    // A null or empty message from the error falls back to a generic try-again
                    // text.
                    if (errorMsg.isNullOrEmpty()) {
                        errorMsg = getString(R.string.oops_try_again)
                    }
                    (activity as? topBanner)?.displayTopBanner(errorMsg, true)
                }
            })
        })
    }
}
