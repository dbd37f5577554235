/*
 * Drives a dryer control screen through IDryerControl. init stores the device, service and user
 * and renders the current state. User actions then send start, stop or power-off requests through
 * DeviceService, and results on the main thread copy the returned state into the stored dryer and
 * redraw it. Requests are held in a CompositeDisposable that onPause disposes and onResume
 * replaces, so onResume must run before any action that follows a pause.
 */
package ai.homebase.iot.appliance.presenter

import ai.homebase.common.HBAnalytics
import ai.homebase.common.Network.response.PostAppliancePowerOff
import ai.homebase.common.Network.response.PostDryerCycleResponse
import ai.homebase.common.Network.util.APIError
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.Tools.Logger
import ai.homebase.common.Util.DateFormatUtil
import ai.homebase.common.model.Device
import ai.homebase.common.model.Dryer
import ai.homebase.common.model.Tenant
import ai.homebase.common.model.UserRole
import ai.homebase.common.ui.IDeviceUpdate
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.homebase.network.UserRequest
import ai.homebase.iot.appliance.fragment.IDryerControl

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.Locale

class DryerControlPresenter(val mView: IDryerControl) : IDeviceUpdate {

    /**
     * Read from the device on each init and set false after a successful power-off; while false,
     * the start/stop button does nothing.
     */
    var isRemoteEnabled: Boolean = false
    private lateinit var user: UserRole
    private lateinit var dryer: Dryer
    private lateinit var deviceService: DeviceService
    private var compositeDisposable = CompositeDisposable()

    /**
     * A null user only triggers onInvalidUser and leaves the fields and the rest of the view
     * untouched.
     */
    fun init(device: Dryer, service: DeviceService, usr: UserRole?) {
        if (usr == null) {
            mView.onInvalidUser()
            return
        }
        dryer = device
        isRemoteEnabled = device.properties.remoteControlEnabled
        user = usr
        deviceService = service
        mView.updateParentSettings()
        mView.setupListeners()
        mView.setupDeviceViews(dryer)
        updateViewStates()
    }

    /**
     * A fresh container is always needed here, because a disposed CompositeDisposable at once
     * disposes anything added to it later.
     */
    fun onResume() {
        compositeDisposable = CompositeDisposable()
    }

    /**
     * Disposing stops pending requests from calling back into the view.
     */
    fun onPause() {
        compositeDisposable.dispose()
    }

    fun onActivityLogSelected() {
        mView.showActivityLog(dryer)
    }

    fun onReportAnIssue() {
        mView.showCreateMaintenance(dryer)
    }

    fun onStartStopButtonSelected() {
        if (!isRemoteEnabled) {
            return
        }
        // Tenants send their id as the tenant id, other users as the second id
        val request = if (user is Tenant) {
            UserRequest(user.accessToken, user.id, null)
        } else {
            UserRequest(user.accessToken, null, user.id)
        }
        var deviceRequest: Observable<retrofit2.Response<PostDryerCycleResponse>>

        // The current state picks the call: IN_PROGRESS sends stop and passes false to
        // showProgressBar, while any other state, null included, sends start and passes true.
        if (dryer.properties.state == "IN_PROGRESS") {
            mView.showProgressBar(false)
            deviceRequest = deviceService.postDryerStop(dryer.id, request)
        } else {
            mView.showProgressBar(true)
            deviceRequest = deviceService.postDryerStart(dryer.id, request)
        }
        compositeDisposable.add(deviceRequest.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<PostDryerCycleResponse>(){
                    override fun onSuccess(body: PostDryerCycleResponse) {
                        super.onSuccess(body)
                        // Only state, remaining time and its unit are taken from the response
                        // before the view is refreshed and redrawn.
                        dryer.properties.state = body.response.state
                        dryer.properties.timeRemaining = body.response.timeRemaining
                        dryer.properties.timeRemainingUnits = body.response.timeRemainingUnit
                        mView.hideProgressBar()
                        mView.refreshViews(dryer.properties)
                        updateViewStates()
                    }

                    // The dryer keeps its old state, so the view is redrawn as it was before the
                    // request.
                    override fun onFailure() {
                        super.onFailure()
                        mView.hideProgressBar()
                        updateViewStates()
                    }
                }))
    }

    /**
     * Unlike start/stop, this is sent whether or not remote control is enabled.
     */
    fun onPowerOffSelected() {
        val request = if (user is Tenant) {
            UserRequest(user.accessToken, user.id, null)
        } else {
            UserRequest(user.accessToken, null, user.id)
        }
        compositeDisposable.add(deviceService.postDryerPowerOff(dryer.id, request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<PostAppliancePowerOff>(){
                    override fun onSuccess(body: PostAppliancePowerOff) {
                        super.onSuccess(body)
                        dryer.properties.on = body.resposne.isOn
                        dryer.properties.state = body.resposne.state
                        isRemoteEnabled = false
                        mView.refreshViews(dryer.properties)
                        updateViewStates()
                    }

                    // A failure is only logged, and the properties and view stay as they were.
                    override fun onFailure(error: APIError) {
                        super.onFailure(error)
                        Logger.error(error.message)
                    }
                }))
    }

    private fun updateViewStates() {
        val properties = dryer.properties
        // Only these three states send an analytics event.
        when (properties.state) {
            "DISCONNECTED" -> HBAnalytics.Appliance.Dryer.onStateChange(HBAnalytics.ApplianceState.Off)
            "IN_PROGRESS" -> HBAnalytics.Appliance.Dryer.onStateChange(HBAnalytics.ApplianceState.Start)
            "PAUSED" -> HBAnalytics.Appliance.Dryer.onStateChange(HBAnalytics.ApplianceState.Stop)
        }
        if (properties.state == "PAUSED" || properties.state == "IN_PROGRESS") {
            // A null remaining time reads as 0 and counts as minutes whatever the unit. For
            // example, 15 gives the text "15 <unit>" and a finish time 900,000 ms from now.
            val timeRemaining = properties.timeRemaining ?: 0
            val timeString = String.format(Locale.getDefault(), "%d %s", timeRemaining, properties.timeRemainingUnits)
            val date = Date(Date().time + timeRemaining * 60 * 1000)
            val dateString = DateFormatUtil.getHourMinuteFromDate(date)

            mView.refreshViewState(properties.state, dateString, timeString)
        } else {
            mView.refreshViewState(properties.state)
        }
    }

    /**
     * Updates for other ids are ignored. A match is cast to Dryer and re-runs init with the stored
     * service and user, which reads the remote flag afresh.
     */
    override fun onDeviceUpdated(device: Device) {
        if (dryer.id == device.id) {
            init(device as Dryer, deviceService, user)
        }
    }
}
