/*
 * Presenter for a washer control screen: it keeps the current washer, the device service and the
 * signed-in user, and renders the washer's main and mini modules through the view. It reads every
 * fresh device update through init, which also starts a once-a-minute countdown. Start, stop and
 * power-off requests run on the io scheduler, deliver their results on the main thread, update the
 * local washer model and re-render from it. All subscriptions live in one CompositeDisposable that
 * onPause tears down. init must succeed before any method that reads the washer, service or user.
 */
package ai.homebase.iot.appliance.presenter

import ai.homebase.common.HBAnalytics
import ai.homebase.common.Network.response.PostAppliancePowerOff
import ai.homebase.common.Network.response.PostWashingMachineMode
import ai.homebase.common.Network.util.APIError
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.Tools.Logger
import ai.homebase.common.Util.DateFormatUtil
import ai.homebase.common.model.Device
import ai.homebase.common.model.Tenant
import ai.homebase.common.model.UserRole
import ai.homebase.common.model.Washer
import ai.homebase.common.ui.IDeviceUpdate
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.homebase.network.API.WashingMachineModuleRequest
import ai.homebase.homebase.network.UserRequest
import ai.homebase.iot.appliance.fragment.IWasherControl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import retrofit2.Response

/**
 * The lateinit fields are set only by a successful init, so earlier calls that read them throw
 * UninitializedPropertyAccessException.
 */
class WasherControlPresenter(val mView: IWasherControl) : IDeviceUpdate {
    private lateinit var mWasher: Washer
    private lateinit var mDeviceService: DeviceService
    private lateinit var mUser: UserRole
    /**
     * Taken from the washer's properties in init and set to false after a successful power-off.
     */
    var isRemoteEnabled: Boolean = false
    private var compositeDisposal: CompositeDisposable = CompositeDisposable()
    /**
     * Kept so a repeated init can remove the old countdown from the composite, which also disposes
     * it, before starting a new one.
     */
    private var mCountdown: Disposable? = null

    override fun onDeviceUpdated(device: Device) {
        // Updates for other devices are ignored. A matching id is assumed to be a Washer, and init
        // then re-registers listeners, re-renders and restarts the countdown with the stored
        // service and user.
        if (mWasher.id == device.id) {
            val update = device as Washer
            init(device = update, deviceService = mDeviceService, user = mUser)
        }
    }

    fun init(device: Washer, deviceService: DeviceService, user: UserRole?) {
        // With no user, the view is told and no fields change, so a first call leaves the
        // presenter uninitialised.
        if (user == null) {
            mView.onInvalidUser()
            return
        }
        mWasher = device
        mDeviceService = deviceService
        mUser = user
        isRemoteEnabled = mWasher.properties.remoteControlEnabled

        mView.setupListeners()
        mView.setDeviceName(mWasher.name)
        mView.setupDeviceViews(mWasher.properties.isOn, mWasher.properties.remoteControlEnabled)

        updateWasherState()
        updateMiniState()
        // count the main cycle's remaining minutes down once a minute until it reaches zero
        mCountdown?.let { compositeDisposal.remove(it) }
        // The timer emits once after one minute, and repeatUntil resubscribes until the remaining
        // time is zero or null. The filter skips a tick that would go below zero. Example: from 2,
        // ticks give 1 and then 0, and the loop stops. From 0, the first tick is dropped and the
        // loop ends.
        compositeDisposal.add(Observable
            .timer(1, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.io())
            .repeatUntil { (mWasher.properties.main.timeRemaining ?: 0) <= 0 }
            .filter { (mWasher.properties.main.timeRemaining ?: 0) > 0 }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe (
                {
                    // Only the local model is decremented, and the finish time is recomputed from
                    // the current clock.
                    mWasher.properties.main.timeRemaining =
                        (mWasher.properties.main.timeRemaining ?: 0) - 1
                    updateWasherState()
                }, {
                    Logger.error(it)
                }
            ).also { mCountdown = it }
         )
    }

    fun onResume() {
        mView.updateParentSettings()
    }

    fun onPause() {
        // A disposed composite disposes anything added later, so a fresh one is made for later
        // requests. The countdown restarts only when init runs again, not in onResume.
        compositeDisposal.dispose()
        compositeDisposal.clear()
        compositeDisposal = CompositeDisposable()
    }

    fun onMiniWasherSelected() {
        // Without a mini module, tapping does nothing.
        val mini = mWasher.properties.mini ?: return
        if (!mWasher.properties.remoteControlEnabled || !mWasher.properties.isOn) {
            mView.showMiniNotAvailableDialog()
            return
        }
        // Only IN_PROGRESS offers a stop. The other listed states offer a start, and any unlisted
        // state, such as DISCONNECTED, shows no dialog.
        when (mini.state) {
            "PAUSED" -> {
                mView.showMiniWasherStartDialog()
            }
            "IN_PROGRESS" -> mView.showMiniWasherStopDialog()
            "STANDBY" -> {
                mView.showMiniWasherStartDialog()
            }
            "SLEEP" -> {
                mView.showMiniWasherStartDialog()
            }
            "ERROR" -> {
                mView.showMiniWasherStartDialog()
            }
            "COMPLETED" -> {
                mView.showMiniWasherStartDialog()
            }
        }
    }

    fun onStartStopWasherCycle(module: String) {
        // A null result means a non-main module was asked for and there is no mini, so no request
        // is sent.
        val washerModuleObservable = getWasherModuleObservable(module) ?: return
        val request = washerModuleObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        compositeDisposal.add(request.subscribeWith(object:
            CallbackWrapper<PostWashingMachineMode>() {
            override fun onSuccess(body: PostWashingMachineMode) {
                // Any module name other than "main" or "mini" leaves the model unchanged but still
                // shows a start or stop message.
                if (module == "main") {
                    mWasher.properties.main = body.message
                    updateWasherState()
                } else if (module == "mini") {
                    mWasher.properties.mini = body.message
                    updateMiniState()
                }
                if (body.message.state == "IN_PROGRESS") {
                    mView.showStartCycleMessage()
                } else {
                    mView.showStopCycleMessage()
                }
            }

            override fun onFailure(error: APIError) {
                when {
                    // Only a 428 failure is logged here.
                    error.code == 428 -> Logger.error("Pre-requisites not met")
                }
            }

            override fun onComplete() {
                super.onComplete()
                mView.hideProgressBar()
            }
        }))
    }

    fun onPowerOff() {
        val user = mUser
        // Tenants are sent with tenantId and all other users with adminId, in both cases using
        // their own access token.
        val request = if (user is Tenant) {
            UserRequest(accessToken = user.accessToken, tenantId = user.id)
        } else {
            UserRequest(accessToken = user.accessToken, adminId = user.id)
        }
        compositeDisposal.add(mDeviceService.postWashingMachinePowerOff(mWasher.id, request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object: CallbackWrapper<PostAppliancePowerOff>() {
                override fun onSuccess(body: PostAppliancePowerOff) {
                    // The local power state follows the server reply, and the view is refreshed
                    // with remote control shown as disabled.
                    mWasher.properties.isOn = body.resposne.isOn
                    mView.refreshWasherView(mWasher.properties.isOn, false)
                    isRemoteEnabled = false
                }
            })
        )
    }

    fun onActivityLogSelected() {
        mView.showActivityLog(mWasher)
    }

    fun onReportAProblem() {
        mView.showCreateMaintenance(mWasher)
    }

    private fun updateWasherState() {
        val module = mWasher.properties.main
        // Only these three states are reported to analytics.
        when(module.state) {
            "DISCONNECTED" -> {
                HBAnalytics.Appliance.Washer.onStateChange(HBAnalytics.ApplianceState.Off)
            }
            "IN_PROGRESS" -> {
                HBAnalytics.Appliance.Washer.onStateChange(HBAnalytics.ApplianceState.Start)
            }
            "PAUSED" -> {
                HBAnalytics.Appliance.Washer.onStateChange(HBAnalytics.ApplianceState.Stop)
            }
        }
        // Example: with 45 minutes left and unit "min", the text is "45 min" and the finish time
        // is now plus 2,700,000 ms. A null time counts as 0.
        if (module.state == "PAUSED" || module.state == "IN_PROGRESS") {
            val timeRemaining = module.timeRemaining ?: 0
            val timeRemainingString =
                String.format(Locale.getDefault(), "%d %s", timeRemaining, module.timeRemainingUnit)
            // calculate finish time
            val finishHHMMAMPM = Date(Date().time + timeRemaining * 60 * 1000)
            val finishTimeStamp = DateFormatUtil.getHourMinuteFromDate(finishHHMMAMPM)
            if (module.state == "IN_PROGRESS") {
                mView.setWasherStateInProgress(module, timeRemainingString, finishTimeStamp)
            } else {
                mView.setWasherStatePaused(module, timeRemainingString, finishTimeStamp)
            }
        } else {
            // Any other state is passed to the view as the raw string.
            mView.setWasherState(module.state)
        }
    }

    private fun updateMiniState() {
        val miniModule = mWasher.properties.mini
        // With no mini module, the mini section is hidden.
        if (miniModule == null) {
            mView.hideMini()
            return
        }

        // Mini analytics cover only PAUSED, IN_PROGRESS and DISCONNECTED.
        when(miniModule.state) {
            "PAUSED" -> {
                HBAnalytics.Appliance.Washer.onMiniStateChange(HBAnalytics.ApplianceState.Stop)
            }
            "IN_PROGRESS" -> {
                HBAnalytics.Appliance.Washer.onMiniStateChange(HBAnalytics.ApplianceState.Start)
            }
            "DISCONNECTED" -> {
                HBAnalytics.Appliance.Washer.onMiniStateChange(HBAnalytics.ApplianceState.Off)
            }
        }

        // PAUSED and every other unlisted state use the same standby display as STANDBY.
        when(miniModule.state) {
            "STANDBY" -> {
                mView.setMiniStateStandBy()
            }
            "IN_PROGRESS" -> {
                val timeRemaining = miniModule.timeRemaining ?: 0
                // calculate finish time
                val finishHHMMAMPM = Date(Date().time + timeRemaining * 60 * 1000)
                val finishTimeStamp = DateFormatUtil.getHourMinuteFromDate(finishHHMMAMPM)
                mView.setMiniStateInProgress(miniModule, finishTimeStamp)
            }
            "COMPLETED" -> {
                mView.setMiniStateComplete()
            }
            else -> { mView.setMiniStateStandBy() }
        }
    }

    /**
     * Start or stop is chosen from the module's current state: anything but IN_PROGRESS starts it.
     * Any name other than "main" is treated as the mini module and returns null when there is
     * none. Only the main module shows the progress bar, with true passed when starting and false
     * when stopping.
     */
    private fun getWasherModuleObservable(module: String): Observable<Response<PostWashingMachineMode>>? {
        return if (module != "main") {
            val mini = mWasher.properties.mini ?: return null
            if (mini.state != "IN_PROGRESS") {
                mDeviceService.postWashingMachineStart(mWasher.id, WashingMachineModuleRequest(module, mUser.id))
            } else {
                mDeviceService.postWashingMachineStop(mWasher.id, WashingMachineModuleRequest(module, mUser.id))
            }
        } else {
            if (mWasher.properties.main.state != "IN_PROGRESS") {
                mView.showProgressBar(true)
                mDeviceService.postWashingMachineStart(mWasher.id, WashingMachineModuleRequest(module, mUser.id))
            } else {
                mView.showProgressBar(false)
                mDeviceService.postWashingMachineStop(mWasher.id, WashingMachineModuleRequest(module, mUser.id))
            }
        }
    }
}
