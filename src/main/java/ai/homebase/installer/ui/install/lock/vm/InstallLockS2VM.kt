/*
 * Starts a scan for locks through a new SchlageController, built from the lock API URL in the app
 * configuration and the user's Telmetia id and access token. The controller's task statuses are
 * turned into isScanning(true) when scanning begins and isScanning(false) when it completes. Each
 * found lock is handed to onDeviceFound. The view model keeps no state, so every call builds its
 * own controller.
 */
package ai.homebase.installer.ui.install.lock.vm

import ai.homebase.common.Network.response.ApplicationConfiguration
import ai.homebase.common.model.User
import ai.homebase.common.ui.base.BaseVM

import telmetia.schlage.ble.enums.TelmetiaSequence
import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.interfaces.Callbacks
import telmetia.schlage.ble.model.RestClientData
import telmetia.schlage.ble.model.SimpleLock
import telmetia.schlage.ble.schlage.SchlageController

import android.content.Context

//Screen 2
class InstallLockS2VM: BaseVM(){

    /**
     * Does nothing, and never calls isScanning, unless context, user, appConfig and the user's
     * Telmetia account are all present.
     */
    fun startLockScan(context: Context?, user: User?, appConfig: ApplicationConfiguration?, onDeviceFound:(SimpleLock) -> Unit, isScanning:(Boolean) -> Unit){
        if (appConfig !=null && user != null){
            val telmetiaUser = user.typedUser.telmetiaUser
            if (telmetiaUser != null){
                context?.run {
                    // The controller is a local value and no reference is kept, so nothing in this
                    // view model can stop or reuse the scan later.
                    val schlageController = SchlageController(context, null,
                        RestClientData(appConfig.telmetiaLockApiUrl,
                            telmetiaUser.id,telmetiaUser.accessToken.accessToken)
                    )
                    // Both listeners are set in the same chain before startSequence runs, so the
                    // scan's status updates and devices reach the callbacks.
                    schlageController.setTaskStatusListener(object :
                        Callbacks.TaskStatusListener {
                        // Required by the listener interface; this code leaves it null and never
                        // reads it.
                        override var sessionId: String? = null

                        override fun onTaskStatusUpdated(
                            status: TaskStatus,
                            sessionId: String?
                        ) {
                            // Only these two statuses change the scanning flag; all other statuses
                            // are ignored here.
                            when (status) {
                                TaskStatus.ScanAll -> {
                                    isScanning(true)
                                }
                                TaskStatus.ScanComplete -> {
                                    isScanning(false)
                                }
                                else -> {}
                            }
                        }

                    }).setScanAllListener(object : Callbacks.ScanAllListener {
                        override fun onDeviceFound(device: SimpleLock) {
                            // Each lock is passed on as reported, with no filtering of repeats.
                            onDeviceFound(device)
                        }
                    }).startSequence(TelmetiaSequence.ScanAllDevices)
                }


            }
        }
    }






}
