/*
 * Drives unlocking a lock through two paths and publishes each outcome as state for observers. The
 * Brivo path posts an unlock request for the lock, tagged with the user as tenant or admin, and
 * records success or failure in brivoState. The Schlage path builds one SchlageController on first
 * use from the lock's serial number, the user's Telmetia credentials and the configured lock API
 * URL, then runs the requested sequence; later calls reuse that controller. Its connection and
 * task-status listeners turn Bluetooth errors and task failures into schlageState values and call
 * markAsComplete. Only onCleared disposes the Rx subscriptions.
 */
package ai.homebase.iot.lock.vm

import ai.homebase.common.Network.RetroService
import ai.homebase.common.Network.response.ApplicationConfiguration
import ai.homebase.common.Network.util.CallbackWrapper
import ai.homebase.common.model.Lock
import ai.homebase.common.model.Tenant
import ai.homebase.common.model.UserRole
import ai.homebase.homebase.network.API.DeviceService
import ai.homebase.homebase.network.Response.PostLockResponse
import ai.homebase.homebase.network.UserRequest
import ai.homebase.iot.R

import telmetia.schlage.ble.enums.TelmetiaSequence
import telmetia.schlage.ble.enums.BluetoothState
import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.interfaces.Callbacks
import telmetia.schlage.ble.model.RestClientData
import telmetia.schlage.ble.model.SchlageLock
import telmetia.schlage.ble.schlage.SchlageController
import telmetia.schlage.ble.tools.Logger

import android.app.Application

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class LockViewModel(
    app: Application,
    lock: Lock,
    private val user: UserRole,
    private val appConfig: ApplicationConfiguration
) : BaseLockVM(app, lock) {

    /**
     * Holds every Brivo unlock subscription until onCleared disposes them, so a late response
     * cannot update brivoState after the view model is cleared.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Stays null until the first startSchlageTask call that finds both a serial number and a
     * Telmetia user.
     */
    private var schlageController: SchlageController? = null

    private var deviceService: DeviceService = DeviceService.instance

    /**
     * Cancels requests through RetroService and clears the controller's tasks, but keeps the
     * controller and the subscriptions, so a later startSchlageTask reuses the same controller.
     */
    fun stop() {
        RetroService.cancelAllRequests()
        schlageController?.clearTasks()
    }

    /**
     * Each call adds a separate subscription; requireNotNull throws IllegalArgumentException when
     * lock is null.
     */
    fun startBrivoTask() {

        compositeDisposable.add(
            deviceService.postUnlock(
                requireNotNull(lock).id,
                when (user) {
                    is Tenant -> {
                        // A Tenant is sent as tenantId; any other role is sent as adminId.
                        UserRequest(tenantId = user.id)
                    }
                    else -> {
                        UserRequest(adminId = user.id)
                    }
                }
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<PostLockResponse>() {
                    override fun onSuccess(body: PostLockResponse) {
                        super.onSuccess(body)
                        brivoState.value = BrivoState.Success
                    }

                    override fun onFailure() {
                        super.onFailure()
                        brivoState.value = BrivoState.Failure
                    }
                })
        )
    }

    fun startSchlageTask(sequence: TelmetiaSequence) {

        // Checked before the reuse branch, so an existing controller is never restarted for a null
        // lock.
        if (lock == null) {
            throw IllegalArgumentException("Required value was null.")
        }

        if (schlageController != null) {
            // already created -- just start
            schlageController?.startSequence(sequence)
            startMessageRotation()

            return
        }

        // A missing serial number or Telmetia user sets an error state and leaves the controller
        // null, so the next call checks both again.
        val serialNumber = lock!!.serialNumber?.value?.toByteArray() ?: run {
            schlageState.value = SchlageState.ErrorInvalidSerialNumber
            return
        }

        val telmetiaUser = user.telmetiaUser ?: run {
            schlageState.value = SchlageState.ErrorTelmetiaUserMissing
            return
        }

        // The serial number travels as the bytes of its string value, paired with the lock id; the
        // REST data carries the URL from appConfig plus the Telmetia user id and access token.
        schlageController = SchlageController(
            app,
            SchlageLock(serialNumber, lock!!.id),
            RestClientData(
                appConfig.telmetiaLockApiUrl,
                telmetiaUser.id,
                telmetiaUser.accessToken.accessToken
            )
        )

        // Listeners are attached only here, at creation, before the first startSequence; the reuse
        // branch relies on them still being set.
        schlageController!!.setConnectionListener(connectionListener)
        schlageController!!.setTaskStatusListener(taskStatusListener)
        schlageController!!.setDebug(true)

        schlageController!!.startSequence(sequence)

        startMessageRotation()
    }

    /**
     * Every BLE error marks the attempt complete and clears tasks first; only the three listed
     * states also set an error state, any other state is just logged.
     */
    private val connectionListener = object : Callbacks.BleConnectionListener {
        override fun onBleError(state: BluetoothState) {
            Logger.debug(state.name)

            markAsComplete()
            schlageController?.clearTasks()

            when (state) {
                BluetoothState.BLUETOOTH_NOT_AVAILABLE -> {
                    schlageState.value = SchlageState.ErrorBleNotAvailable
                }
                BluetoothState.BLUETOOTH_NOT_ENABLED -> {
                    schlageState.value = SchlageState.ErrorBleNotEnabled
                }
                BluetoothState.LOCATION_SERVICES_NOT_ENABLED -> {
                    schlageState.value = SchlageState.ErrorLocationNotEnabled
                }
                else -> {
                }
            }

        }
    }

    /**
     * Five failure statuses become an Error carrying a title, a message and the session id, and
     * mark the attempt complete; every other status is forwarded unchanged as a TaskUpdate without
     * completing.
     */
    private val taskStatusListener = object : Callbacks.TaskStatusListener {
        override var sessionId: String? = null
        override fun onTaskStatusUpdated(status: TaskStatus, sessionId: String?) {
            when (status) {
                TaskStatus.SearchingFailure -> {

                    schlageState.value = SchlageState.Error(
                        app.getString(R.string.engage_fail_title_search),
                        app.getString(R.string.engage_fail_title_message_search), sessionId
                    )
                    markAsComplete()
                }
                TaskStatus.ConnectFailure -> {
                    schlageState.value = SchlageState.Error(
                        app.getString(R.string.engage_connect_fail_title),
                        app.getString(R.string.engage_connect_fail_message), sessionId
                    )
                    markAsComplete()
                }
                TaskStatus.AuthenticatingFailure -> {
                    schlageState.value = SchlageState.Error(
                        app.getString(R.string.engage_auth_fail_title),
                        app.getString(R.string.engage_auth_fail_message), sessionId
                    )
                    markAsComplete()
                }
                // Engage and database-transfer failures reuse the authentication-failure title and
                // differ only in their message.
                TaskStatus.EngageFailure -> {
                    schlageState.value = SchlageState.Error(
                        app.getString(R.string.engage_auth_fail_title),
                        app.getString(R.string.engage_failed_engage), sessionId
                    )
                    markAsComplete()
                }
                TaskStatus.DatabaseTransferFailure -> {
                    schlageState.value = SchlageState.Error(
                        app.getString(R.string.engage_auth_fail_title),
                        app.getString(R.string.engage_failed_sync), sessionId
                    )
                    markAsComplete()
                }
                else -> {
                    schlageState.value = SchlageState.TaskUpdate(status)
                }
            }
        }
    }

    /**
     * Sets the flag in BaseLockVM; nothing in this class resets it.
     */
    fun markAsComplete() {
        isEngageComplete = true
    }

    /**
     * Clears controller tasks and then disposes all Brivo subscriptions held in
     * compositeDisposable.
     */
    override fun onCleared() {
        super.onCleared()
        schlageController?.clearTasks()
        compositeDisposable.dispose()
    }


}
