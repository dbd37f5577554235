/*
 * Sets up the process-wide Application: it starts crash reporting, analytics and chat support,
 * then fetches the app configuration and the user's mobile access (BLE credential) information.
 * The configuration fetch stores its result through the appConfiguration setter, which also
 * persists it as JSON in userPreferences. On success it connects pusherChannelService and, if the
 * stored BLE credential or payload is missing, requests mobile access information. That response
 * is handled by RetrieveMobileAccessInformationConsumer, which writes into userPreferences rather
 * than into this class's fields. Subclasses supply the user and Intercom setup and call the Pusher
 * Beams start and stop helpers.
 */
package ai.homebase.common.ui

import ai.homebase.common.ApplicationProxy
import ai.homebase.common.HomebaseUserPreferences
import ai.homebase.common.IApplication
import ai.homebase.common.Network.API.TelmetiaUserApi
import ai.homebase.common.Network.response.ApplicationConfiguration
import ai.homebase.common.Network.response.MobileAccessInfo
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.PusherUserPreferences
import ai.homebase.common.R
import ai.homebase.common.Tools.Logger
import ai.homebase.common.model.TelmetiaUser
import ai.homebase.common.model.User
import ai.homebase.common.model.enum_.UserType
import ai.homebase.common.model.apiAccessToken
import ai.homebase.common.services.PusherChannelService
import ai.homebase.homebase.network.API.GeneralService

import android.app.ActivityManager
import android.app.Application
import android.os.Build

import com.bugsnag.android.Bugsnag
import com.bumptech.glide.request.target.ViewTarget
import com.google.gson.Gson
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.pusher.pushnotifications.BeamsCallback
import com.pusher.pushnotifications.PushNotifications
import com.pusher.pushnotifications.PusherCallbackError
import com.pusher.pushnotifications.auth.AuthData
import com.pusher.pushnotifications.auth.AuthDataGetter
import com.pusher.pushnotifications.auth.BeamsTokenProvider

import io.intercom.android.sdk.Intercom
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import telmetia.schlage.ble.model.RestClientData

abstract class ApplicationBase : Application(), IApplication {

    object Constants {
        const val STATUS_BAR_UI_VISIBILITY: String = "STATUS_BAR_UI_VISIBILITY"
        const val STATUS_BAR_COLOR: String = "STATUS_BAR_COLOR"
    }

    //region Fields
    val pusherChannelService = PusherChannelService()
    /**
     * onCreate sends this value with the configuration request, so a subclass must set it before
     * super.onCreate runs to get a different configuration.
     */
    var userType:UserType = UserType.Tenant
    open var user:User? = null
    private var mobileAccessInfo: MobileAccessInfo? = null
    /**
     * Holds the configuration and mobile-access subscriptions; onTerminate clears it, and clear
     * leaves it usable for later additions.
     */
    protected var compositeDisposable = CompositeDisposable()
    /**
     * Has no backing field: every read and write goes straight to userPreferences, so the value
     * survives restarts.
     */
    var isFirstEngageComplete: Boolean
        get() {
            return userPreferences.firstEngageComplete
        }
        set(value) {
            userPreferences.firstEngageComplete = value
        }
    //endregion

    fun getMobileAccessInfo(): MobileAccessInfo? {
        // The fetch below never fills mobileAccessInfo, because its consumer writes to
        // userPreferences. So, until setMobileAccessInfo is called, every call starts another
        // request (only when config and user exist) and returns the stored copy, or null if none
        // is stored.
        if (mobileAccessInfo == null) {
            val appConfig = appConfiguration
            val user = this.user
            val currentUser = user?.typedUser?.telmetiaUser
            retrieveMobileAccessInformation(appConfig, currentUser)

            if(userPreferences.bleCredAccessInfo == null) {
                return mobileAccessInfo
            }
            else {
                return userPreferences.bleCredAccessInfo
            }

        }

        return mobileAccessInfo
    }

    fun setMobileAccessInfo(value: MobileAccessInfo?) {
        mobileAccessInfo = value
    }

    /**
     * Lazy so the preferences are built on first use, after the Application context exists, not
     * during construction.
     */
    protected val pusherPreferences: PusherUserPreferences by lazy {
        PusherUserPreferences(this)
    }

    val userPreferences: HomebaseUserPreferences by lazy {
        HomebaseUserPreferences(this)
    }

    //region Base Methods
    override fun onCreate() {
        super.onCreate()
        ApplicationProxy.init(this)
        Bugsnag.init(this)
        Bugsnag.setAppVersion("1.0")

        // Errors RxJava cannot deliver to a subscriber end up here and are logged, instead of
        // going to RxJava's default handler, which crashes the process.
        RxJavaPlugins.setErrorHandler { throwable ->
            Logger.debug(throwable)
            throwable.printStackTrace()
        }

        // Makes Glide keep its request under this id, so views stay free to use their plain tag.
        ViewTarget.setTagId(R.id.glide_tag)

        setupIntercom()

        val appCenterKey = "<APP_CENTER_APP_SECRET>"
        if (appCenterKey.isNotEmpty()) {
            AppCenter.start(this, appCenterKey, Analytics::class.java, Crashes::class.java)
            Analytics.setEnabled(true)
        }

        // appConfiguration is read right after this call. If the request has not set it yet, the
        // getter falls back to the stored JSON and starts another request.
        retrieveAppConfiguration()
        val appConfig = appConfiguration
        val user = this.user
        val currentUser = user?.typedUser?.telmetiaUser
        retrieveMobileAccessInformation(appConfig, currentUser)
    }


    abstract fun isUserInit(): Boolean

    abstract fun setupIntercom()

    abstract fun initUser()

    protected fun closeIntercom() {
        Intercom.client().logout()
    }

    protected fun startPusherNotifications() {
        // Locks on the Application, so two concurrent calls cannot interleave the clear, start and
        // setUserId sequence on the Beams client.
        synchronized(this) {

            try {

                // With no user or no session id this returns without registering and without an
                // error report.
                val user = this.user ?: return

                val id = user.id ?: "$userType" + "_" + user.id

                val sessionId = user.sessionData?.sessionId ?: return

                // The system property "homebase.beams.auth.url" points Beams' token requests at another server (local runs).
                val authUrl = (System.getProperty("homebase.beams.auth.url") ?: "https://dev.app.example/api/notifications/token/session/") + sessionId

                val beamsTokenProvider = BeamsTokenProvider(
                        authUrl,
                        object : AuthDataGetter {
                            // Beams calls this whenever it needs a token. The bearer token is read
                            // from the captured user at that moment, not when this object is
                            // built.
                            override fun getAuthData(): AuthData {
                                val headers =
                                        hashMapOf("Authorization" to "Bearer " + user.apiAccessToken)
                                val queryParams = hashMapOf<String, String>()

                                return AuthData(
                                        headers = headers,
                                        queryParams = queryParams
                                )
                            }

                        }
                )

                val pusherClient = PushNotifications.start(this, "<PUSHER_BEAMS_INSTANCE_ID>")

                // Clears any previous device interests and user binding before this user is
                // attached, so the prior account's notifications stop arriving.
                pusherClient.clearAllState()

                pusherClient.start()

                pusherClient.setUserId(
                        id,
                        beamsTokenProvider,
                        object : BeamsCallback<Void, PusherCallbackError> {
                            override fun onFailure(error: PusherCallbackError) {
                                Logger.leaveBreadcrumb("User failed to authenticate with Pusher Beams")
                                Logger.leaveBreadcrumb(error.message)
                            }

                            override fun onSuccess(vararg values: Void) {
                                Logger.leaveBreadcrumb("User authenticated with Pusher Beams: $id")

                                // Set User Preference
                                userPreferences.pushNotificationStarted = true
                            }
                        })
            } catch (e: Exception) {
                Logger.leaveBreadcrumb(e.message)
                Bugsnag.notify(e)
            }
        }
    }

    protected fun stopPusherNotifications() {
        try {
            // Only IllegalStateException is swallowed; other exceptions from stop or clearAllState
            // reach the caller.
            PushNotifications.stop()
            PushNotifications.clearAllState()
        } catch (e: IllegalStateException) {
            // Don't worry about it
        }
    }
//endregion

//region Lifecycle Methods

    fun isAppInBackground(): Boolean {
        val myProcess = ActivityManager.RunningAppProcessInfo()
        // Fills myProcess with this process's state. Any importance other than
        // IMPORTANCE_FOREGROUND, even a visible one, counts as background here.
        ActivityManager.getMyMemoryState(myProcess)
        return myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    override fun onTerminate() {
        super.onTerminate()

        pusherChannelService.disconnect()
        compositeDisposable.clear()
    }
//endregion

//region Common Methods
    var pendingEmail: String? = null
        get() {
        // Reads always come from userPreferences; the backing field is written by the setter but
        // never read.
        return userPreferences.pendingEmail
    }
        set(email) {
        userPreferences.pendingEmail = email

        field = email
    }

    override fun updateUser(user: User) {
        this.user = user
    }

    private fun retrieveMobileAccessInformation(appConfig: ApplicationConfiguration?,
                                                currentUser: TelmetiaUser?) {
        // Without the configuration or the user's lock service account there is nothing to ask.
        if (appConfig == null || currentUser == null) return
        // Runs on the io scheduler with no observeOn, so the consumers run on a background thread.
        compositeDisposable.add(
                TelmetiaUserApi.getInstance(RestClientData(appConfig.telmetiaLockApiUrl, currentUser.id, currentUser.accessToken.accessToken))
                        .getMobileAccessInformation(currentUser.id)
                        .subscribeOn(Schedulers.io())
                        .subscribe(RetrieveMobileAccessInformationConsumer(this), RetrieveMobileAccessInformationErrorConsumer)
        )
    }

    fun retrieveAppConfiguration(isCompleteCallback: (() -> Unit)? = null) {
        compositeDisposable.add(
                GeneralService.instance.getApplicationConfiguration(
                        "Android",
                        "1.0",
                        Build.VERSION.SDK_INT,
                        userType.value
                ).subscribeWith(
                        object : CallbackWrapper<ApplicationConfiguration>() {

                            override fun onSuccess(config: ApplicationConfiguration) {
                                super.onSuccess(config)

                                appConfiguration = config

                                pusherChannelService.connect(appConfiguration)
                                isCompleteCallback?.invoke()

                                // Runs after isCompleteCallback, so the callback does not wait for
                                // BLE credentials. The lookup is skipped only when both the access
                                // info and the payload are already stored.
                                if(userPreferences.bleCredAccessInfo == null || userPreferences.bleCredPayload == null) {
                                    retrieveMobileAccessInformation(config, user?.typedUser?.telmetiaUser)
                                }
                            }

                            override fun onFailure() {
                                super.onFailure()
                                isCompleteCallback?.invoke()
                            }
                        }
                )
        )
    }

    var appConfiguration: ApplicationConfiguration? = null
        get() {

        // The getter never assigns field itself. Until a request succeeds, each read starts a new
        // fetch and parses a fresh object from the stored JSON.
        if (field == null) {
            retrieveAppConfiguration()

            return if (userPreferences.appConfig == null) {
                field
            }
            else {
                Gson().fromJson(
                    userPreferences.appConfig,
                    ApplicationConfiguration::class.java
                )
            }
        }

        return field
    }
        set(value) {

        // Setting null also clears the persisted copy, so the getter's fallback returns null
        // afterwards.
        userPreferences.appConfig = if(value == null) null else Gson().toJson(value, ApplicationConfiguration::class.java)

        field = value
    }
//endregion
}
