/*
 * Application object for the admin app: it keeps a process-wide instance, the signed-in user and
 * the login and logout flow. The user is cached in memory and stored as Gson JSON in
 * userPreferences, and assigning a non-null user also starts pusher notifications. On start it
 * loads the app configuration, then either restores and refreshes a signed-in user through
 * updateUser or logs out. A refreshed user feeds notification binding and Intercom identity.
 * logoutAdmin ends the server session in the background, then completeLogout clears all local
 * state and returns to LoginActivity.
 */
package ai.homebase.admin

import ai.homebase.admin.ui.login.LoginActivity
import ai.homebase.common.AdminPreferences
import ai.homebase.common.ioScope
import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.AuthenticateUserResponse
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.Tools.HomebaseRestClient
import ai.homebase.common.Tools.Logger
import ai.homebase.common.extensions.delayAction
import ai.homebase.common.model.Admin
import ai.homebase.common.model.User
import ai.homebase.common.model.apiAccessToken
import ai.homebase.common.model.enum_.UserType
import ai.homebase.common.ui.ApplicationBase
import ai.homebase.homebase.network.API.GeneralService
import ai.homebase.homebase.network.API.LoginService
import ai.homebase.homebase.network.API.UserService

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.google.android.material.snackbar.Snackbar

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.coroutines.launch

class HomebaseAdmin : ApplicationBase() {

    companion object {
        /**
         * Assigned in onCreate; reading app before that fails checkNotNull with an
         * IllegalStateException.
         */
        private var homebaseAdminApp: HomebaseAdmin? = null
        val app: HomebaseAdmin
            get() = checkNotNull(homebaseAdminApp)
    }

    /**
     * Set only after an identified Intercom registration, so setupIntercom registers an admin once
     * per sign-in; completeLogout resets it.
     */
    private var isIntercomSetup = false


    val adminPreferences: AdminPreferences by lazy {
        AdminPreferences(context)
    }

    /**
     * The getter decodes the stored JSON on first read while the field is null; a parse failure
     * returns null without caching, so the next read tries again. Setting null touches no
     * preference, so stored JSON must be cleared elsewhere or the next read restores it.
     */
    override var user: User? = null
        get() {
            val gson = RetroService.provideGson()
            try {
                if (field == null) {
                    if (userPreferences.user != null) {
                        field = gson.fromJson(
                            userPreferences.user,
                            User::class.java
                        )
                    }

                }
                return field
            } catch (e: Exception) {
                // A stored user that cannot be parsed is treated as no user
            }
            return null
        }
        set(value) {
            field = value
            if (value != null) {
                val gson = RetroService.provideGson()
                userPreferences.user = gson.toJson(value)
                startPusherNotifications()
            }
        }

    /**
     * completeLogout compares this with LoginActivity.TAG to avoid restarting the login screen it
     * is already on.
     */
    private var currentActivity: String = LoginActivity.TAG

    fun setCurrentActivity(tag: String) {
        currentActivity = tag
    }

    val context: Context
        get() {
            return this@HomebaseAdmin
        }


    /**
     * Returns null when no user exists, but a user whose typedUser is not an Admin is logged out
     * and then an IllegalStateException is thrown.
     */
    val admin: Admin?
        get() {
            if (app.user != null) {
                if (app.user?.typedUser is Admin) {
                    return app.user?.typedUser as Admin
                } else {
                    completeLogout()
                    throw IllegalStateException("User (${app.user?.id}) is not an Admin")
                }
            }
            Logger.info("User is null")
            return null
        }

    override fun onCreate() {
        // Assigned first so that app works for everything below, including the asynchronous
        // callbacks.
        homebaseAdminApp = this
        Intercom.initialize(
            this,
            "YOUR_INTERCOM_API_KEY",
            "YOUR_INTERCOM_APP_ID"
        )
        userType = UserType.Admin
        super.onCreate()
        // setupApplication runs only when retrieveAppConfiguration calls back.
        retrieveAppConfiguration {
            setupApplication()
        }
        // A non-null body replaces appConfiguration; a null body or an error runs the non-forced
        // logout.
        compositeDisposable.add(
            GeneralService.instance.getApplicationConfiguration(
                "Android",
                "2021.1.29",
                Build.VERSION.SDK_INT,
                "Resident"
            )
                .subscribe({
                    if (it.body() != null) {
                        appConfiguration = (it.body())
                    } else {
                        logoutAdmin()
                    }
                }, {
                    Logger.error(it)
                    logoutAdmin()
                })
        )
    }

    private var userSignedIn: Boolean
        get() = userPreferences.isSignedIn
        set(value) {
            // Clearing the preferences before writing the flag leaves isSignedIn false after a
            // sign-out.
            if (!value) {
                userPreferences.clear()
            }
            userPreferences.isSignedIn = value
        }

    override fun initUser() {
        // updateUser is asynchronous, so the signed-in flag is set before the server answers.
        updateUser()
        userSignedIn = true
    }

    override fun isUserInit(): Boolean {
        return user != null
    }

    override fun setupIntercom() {
        if (isIntercomSetup) {
            return
        }
        // Intercom ids are prefixed, for example admin id 42 becomes "admin_42".
        val admin = user?.typedUser as? Admin
        if (admin != null) {
            admin.apply {
                val attributes = UserAttributes.Builder()
                    .withUserId("admin_${(id)}")
                    .withName(fullName)
                    .withPhone(phoneNumber)
                    .withEmail(email)
                    .withCustomAttribute("Job Title", roleId)
                    .withCustomAttribute("User Type", "Admin")
                    .build()

                val registration = Registration.create()
                    .withUserAttributes(attributes)
                    .withUserId("admin_${(id)}")

                // Logging out first replaces any earlier identity, such as the unidentified user
                // that completeLogout registers.
                Intercom.client().logout()
                Intercom.client().registerIdentifiedUser(registration)
                isIntercomSetup = true
            }
            return
        }
        // Without an admin this path leaves isIntercomSetup false, so each call registers an
        // unidentified user again.
        Intercom.client().registerUnidentifiedUser()
    }

    override fun logout(isForcedLogout: Boolean) {
        logoutAdmin(isForcedLogout)
    }


    fun updateCurrentBuilding(buildingId: Int) {
        // Assigning user goes through the setter, so the new building id is persisted with the
        // user JSON; both preference stores get it even when user is null.
        user = user?.let {
            (it.typedUser as Admin).apply {
                this.buildingId = buildingId
            }
            it
        }
        userPreferences.currentBuilding = buildingId
        adminPreferences.currentBuilding = buildingId
    }


    override fun updateUser() {
        user?.apply {
            // With no session yet, the admin's id and access token are exchanged for one;
            // otherwise the user is fetched again. Both calls emit an AuthenticateUserResponse.
            val observable = if (sessionData == null) {
                LoginService.getLoginInstance().postUserAuthExchange(
                    LoginService.AuthExchangeBody(
                        adminId = userId,
                        accessToken = apiAccessToken.orEmpty()
                    )
                )
            } else {
                UserService.getInstance().getUser(
                    id,
                    UserService.GetUserRequest(
                        userType = UserType.Admin.value
                    )
                )
            }
            compositeDisposable.add(
                observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<AuthenticateUserResponse>() {
                        override fun onSuccess(it: AuthenticateUserResponse) {
                            super.onSuccess(it)
                            user = it.user.apply {
                                // Keeps the current session when the response carries none, and
                                // the setter persists the result.
                                sessionData = it.sessionData ?: user?.sessionData
                            }
                            // Notification binding waits for a loaded configuration and uses the
                            // new user's feed id.
                            appConfiguration?.apply {
                                pusherChannelService.bindNotificationEvents(
                                    this,
                                    user?.notificationFeed?.id
                                )
                            }
                            if (it.user.isEmailVerified) {
                                userPreferences.pendingEmail = null
                            }
                            setupIntercom()
                        }
                    })
            )
        }
    }


    fun logoutAdmin(isForceLogout: Boolean = false) {
        // A forced logout skips the server call and clears state at once.
        if (isForceLogout) {
            completeLogout()
            return
        }
        // The admin is captured before completeLogout clears it, so the coroutine still has its
        // session or user id.
        user?.let { currentAdmin ->
            ioScope.launch {
                // Without a session to delete, log the admin out by user id instead
                currentAdmin.sessionData?.let {
                    UserService.getInstance().suspendDeleteSession(it.sessionId)
                } ?: LoginService.getInstance().getAdminLogout(currentAdmin.userId)
            }
        }
        // Local cleanup runs after 500 ms whether or not the server call has finished.
        delayAction(500) {
            completeLogout()
        }
    }


    private fun setupApplication() {
        // Needs both the signed-in flag and stored JSON that parses to a user; otherwise the app
        // logs out.
        if (userSignedIn) {
            user = RetroService.provideGson().fromJson(
                userPreferences.user, User::class.java
            )
            if (user == null) {
                logoutAdmin()
                return
            }
            updateUser()
        } else {
            logoutAdmin()
        }
    }

    private fun completeLogout() {
        HomebaseRestClient.removeHeaders()
        // Runs before user is cleared, because it needs the current typedUser.
        user?.typedUser?.resetProfileDirectory(context)
        // This clears userPreferences before user is set to null, so a later read of user finds no
        // stored JSON.
        userSignedIn = false
        user = null
        compositeDisposable.clear()
        stopPusherNotifications()
        Intercom.client().logout()
        isIntercomSetup = false
        // With user now null and the flag reset, this registers an unidentified Intercom user.
        setupIntercom()
        adminPreferences.clear()
        userPreferences.clear()
        pusherPreferences.clear()
        // State is still cleared when the app is in the background or already on the login screen;
        // only navigation is skipped.
        if (isAppInBackground()) {
            return
        }
        if (currentActivity == LoginActivity.TAG) {
            return
        }
        val intent = Intent(app, LoginActivity::class.java)
        // The flags start LoginActivity as a new task and remove the existing back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Shows a short snackbar with its text centred.
     */
    fun makeSnackBarShort(v: View, message: String) {
        val snackbar = Snackbar.make(v, message, Snackbar.LENGTH_SHORT)
        val snackBarView = snackbar.view
        val textView =
            snackBarView.findViewById<TextView>(R.id.snackbar_text)
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.textAlignment = 4
        snackbar.show()
    }

    fun makeSnackBarLong(v: View, message: String) {
        val snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG)
        val snackBarView = snackbar.view
        val textView =
            snackBarView.findViewById<TextView>(R.id.snackbar_text)
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        snackbar.show()
    }

    /**
     * Same as makeSnackBarLong, with the homebase_red colour as background.
     */
    fun makeSnackBarError(v: View, message: String) {
        val snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG)
        val snackBarView = snackbar.view
        val textView =
            snackBarView.findViewById<TextView>(R.id.snackbar_text)
        snackBarView.setBackgroundColor(resources.getColor(R.color.homebase_red))
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        snackbar.show()
    }
}
