/*
 * Shows the admin login form and exchanges the entered credentials for a signed-in user. Each
 * onStart wires the two buttons. A login click reads email and password and ignores the click if
 * either is empty. Otherwise it Base64-encodes the password and posts it with the admin user type
 * and this device's name. The response is handled on the main thread. Success stores the user with
 * its session data in the app and opens MainActivity. Failure shows a top banner if the host
 * activity supports one. Forgot password asks the host to open LoginHelpMenu.
 */
package ai.homebase.admin.ui.login

import ai.homebase.admin.HomebaseAdmin
import ai.homebase.admin.R
import ai.homebase.admin.ui.main.MainActivity
import ai.homebase.common.Network.response.AuthenticateUserResponse
import ai.homebase.common.Network.util.APIError
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.Util.KeyboardUtil
import ai.homebase.common.model.User
import ai.homebase.common.model.enum_.UserType
import ai.homebase.common.ui.base.BackPressFragment
import ai.homebase.common.ui.login.LoginHelpMenu
import ai.homebase.common.ui.mappers.FragmentNavMap
import ai.homebase.common.ui.mappers.SnackBarMap
import ai.homebase.homebase.network.API.LoginService

import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_login.view.*

class LoginFragment : BackPressFragment() {
    companion object {
        val TAG: String = LoginFragment::class.java.simpleName

        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent and kept in the inherited self field as well as being
        // returned.
        self = inflater.inflate(R.layout.fragment_login, null)
        return self
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart so the view from onCreateView already exists for the view!! lookups.
        setupListeners()
    }

    private fun setupListeners() {
        view!!.buttonLogin.setClickListener(View.OnClickListener {
            val username = view!!.hbilEmail.getInputText()!!
            val password = view!!.hbilPassword.getInputText()!!
            // With either field empty the click does nothing, and no message is shown.
            if (username.isEmpty() || password.isEmpty()) return@OnClickListener
            // NO_WRAP keeps the encoding on one line, for example "abc" becomes "YWJj".
            val encodedPassword = Base64.encodeToString(password.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            LoginService.getLoginInstance().postUserAuthenticate(
                    LoginService.PostUserAuthRequest(
                            username,
                            encodedPassword,
                            UserType.Admin.value,
                            getDeviceName()
                    )
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<AuthenticateUserResponse>() {
                        override fun onSuccess(body: AuthenticateUserResponse) {
                            super.onSuccess(body)
                            val user: User = body.user
                            // The response's session data is attached to its user before
                            // updateUser, so the stored user carries it.
                            user.sessionData = body.sessionData
                            HomebaseAdmin.app.updateUser(user)
                            HomebaseAdmin.app.initUser()
                            KeyboardUtil.hide(activity)
                            // context is null if the fragment was detached before the response
                            // arrived, and then no navigation happens.
                            context?.let {
                                startActivity(
                                        MainActivity.newInstance(
                                                it
                                        )
                                )
                            }
                        }

                        // Uses the error's message, or the generic string when it is null; a host
                        // that does not implement SnackBarMap.topBanner shows nothing.
                        override fun onFailure(error: APIError) {
                            super.onFailure(error)
                            (activity as? SnackBarMap.topBanner)?.displayTopBanner(error.message ?: getString(R.string.something_went_wrong) , true)
                        }

                    })
        })
        // Opens the help menu through the host only if it implements FragmentNavMap.
        view!!.buttonForgotPassword.setClickListener(object: View.OnClickListener {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            override fun onClick(v: View?) {
                (activity as? FragmentNavMap)?.startMenuFragment(LoginHelpMenu.newInstance(), LoginHelpMenu.TAG)
            }

        })
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val buildId = Build.ID
        // capitalize uppercases only the first letter, so maker "acme", model "X1" and build
        // "AB12" give "Android :: Acme X1 :: AB12".
        var deviceString = "Android :: ${manufacturer.capitalize()} $model :: $buildId"
        var deviceName: String? = Settings.Secure.getString(activity?.contentResolver, "bluetooth_name")
        // The device's Bluetooth name is sent when set; if it is null or empty, the built string
        // is sent instead.
        if (deviceName.isNullOrEmpty()) {
            deviceName = deviceString
        }
        return deviceName
    }
}
