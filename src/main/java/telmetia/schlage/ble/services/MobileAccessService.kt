/*
 * Wraps the access SDK in a singleton that first enrolls the phone for a mobile credential and
 * later uses that credential to unlock a matching BLE lock. Enrollment is a chain of three
 * asynchronous SDK calls: enroll, pull rights, then pull the payload for the first right. Each
 * step starts the next only from its success callback, and every failure or the final payload goes
 * to one DeviceEnrollmentListener. Engagement scans for BLE Platinum devices, matches a found
 * device's serial against the lock, connects, and sends the payload once connected, posting
 * progress to a DeviceEngageListener through uiScope. The two fields keep the latest search
 * utility and matched device so stopEngage can cancel and disconnect them.
 */
package telmetia.schlage.ble.services

import telmetia.schlage.ble.exceptions.HbSchlageException
import telmetia.schlage.ble.extension.toHexString
import telmetia.schlage.ble.model.SchlageLock
import telmetia.schlage.ble.tools.Logger
import telmetia.schlage.ble.tools.uiScope

import android.util.Base64

import com.telmetia.accesssdk.actions.AlDeviceSearchUtility
import com.telmetia.accesssdk.actions.AlEnrollmentManager
import com.telmetia.accesssdk.actions.AlPlatinumDevice
import com.telmetia.accesssdk.actions.AlRightsManager
import com.telmetia.accesssdk.enums.AlDeviceType
import com.telmetia.accesssdk.enums.AlPayloadState
import com.telmetia.accesssdk.interfaces.IAlAccessDevice
import com.telmetia.accesssdk.listeners.IAlAccessDeviceListener
import com.telmetia.accesssdk.listeners.IAlDeviceSearchListener
import com.telmetia.accesssdk.listeners.IAlListener
import com.telmetia.accesssdk.models.AlAccessRequest
import com.telmetia.accesssdk.models.AlAccessResponse
import com.telmetia.accesssdk.models.AlEnrollDeviceRequest
import com.telmetia.accesssdk.models.AlEnrollDeviceResponse
import com.telmetia.accesssdk.models.AlPayload
import com.telmetia.accesssdk.models.AlPayloadsRequest
import com.telmetia.accesssdk.models.AlPullPayloadsRequest
import com.telmetia.accesssdk.models.AlPullPayloadsResponse
import com.telmetia.accesssdk.models.AlPullRightsRequest
import com.telmetia.accesssdk.models.AlPullRightsResponse
import com.telmetia.accesssdk.models.AlRight

import java.util.UUID

import kotlinx.coroutines.launch

/**
 * Handles all interaction with the TelmetiaAccessSDK
 */
object MobileAccessService {

    /**
     * Replaced on every call to either search method, so stopEngage cancels only the most recent
     * search.
     */
    private var deviceSearchUtility: AlDeviceSearchUtility? = null
    /**
     * Set only by searchPlatinumDevice on a serial match; calling gainAccess directly does not
     * record the device here, so stopEngage will not disconnect it.
     */
    private var currentDevice: AlPlatinumDevice? = null

    // region Enrollment

    /**
     * Enrolls the device, then pulls the access rights and the credential payload.
     */
    fun startDeviceEnrollment(
        enrollmentListener: DeviceEnrollmentListener,
        jwtId: String,
        jwtAccess: String,
        integrationID: String
    ) {
        // jwtId becomes the enrollment id token; jwtAccess is not used until step 3, and steps 2
        // and 3 only pass it along.
        enrollDevice(jwtId, jwtAccess, integrationID, enrollmentListener)
    }

    // Step 1
    private fun enrollDevice(
        idToken: String,
        accessToken: String,
        integrationID: String,
        enrollmentListener: DeviceEnrollmentListener
    ) {
        AlEnrollmentManager().apply {
            // UUID.fromString throws IllegalArgumentException for a malformed integrationID; that
            // exception reaches the caller directly instead of enrollmentListener.onError.
            val enrollDeviceRequest = AlEnrollDeviceRequest()
                .setIdToken(idToken)
                .setIntegrationId(UUID.fromString(integrationID))

            // The listener is attached before enrollDevice is called on this same manager, so the
            // response has somewhere to go.
            setEnrollDeviceListener(object : IAlListener<AlEnrollDeviceResponse> {
                override fun onSuccess(data: AlEnrollDeviceResponse) {
                    Logger.logObject(data)
                    // Only success moves the chain on; the access token is carried forward for the
                    // payload request.
                    fetchRights(accessToken, enrollmentListener)
                }

                override fun onError(throwable: Throwable) {
                    // Any error ends the chain here; no later step runs.
                    enrollmentListener.onError(throwable = throwable)
                    Logger.logObjectAsError(throwable)
                }
            })
            enrollDevice(enrollDeviceRequest)
        }
    }

    // Step 2
    internal fun fetchRights(
        accessToken: String,
        enrollmentListener: DeviceEnrollmentListener
    ) {
        AlRightsManager().apply {
            // Rights are always requested bypassing the cache, unlike the payload request in step
            // 3.
            val rightsRequest = AlPullRightsRequest()
                .setIgnoreCache(true)

            setPullAccessRightsListener(object : IAlListener<AlPullRightsResponse> {
                override fun onSuccess(data: AlPullRightsResponse) {
                    // firstOrNull yields null for an empty rights list, which step 3 turns into
                    // the "AccessRights came back null" error.
                    fetchCredentialPayload(
                        accessToken,
                        data.rights.firstOrNull(), // only the first right is used
                        enrollmentListener
                    )
                }

                override fun onError(throwable: Throwable) {
                    enrollmentListener.onError(throwable = throwable)
                    Logger.logObjectAsError(throwable)
                }
            })
            pullAccessRights(rightsRequest)
        }
    }

    // Step 3
    internal fun fetchCredentialPayload(
        accessToken: String,
        accessRight: AlRight?,
        enrollmentListener: DeviceEnrollmentListener
    ) {
        // A null right, including one from an empty rights list, skips the payload request and
        // goes straight to the error branch.
        accessRight?.let { alRight ->
            AlRightsManager().apply {
                // Indexing payloadTypes at 0 requires the right to carry at least one payload
                // type; only that first type is requested, and cached payloads may be returned.
                val accessPayloadsRequest = AlPullPayloadsRequest()
                    .setAccessToken(accessToken)
                    .setRightId(alRight.id)
                    .setIgnoreCache(false)
                    .addPayloadRequests(
                        AlPayloadsRequest().setPayloadType(alRight.payloadTypes[0])
                    )

                setPullAccessPayloadsListener(object : IAlListener<AlPullPayloadsResponse> {
                    override fun onSuccess(data: AlPullPayloadsResponse) {
                         // Only the first returned payload is delivered; an empty payload list is
                         // reported as an error instead.
                         data.payloads.firstOrNull()?.let {
                             enrollmentListener.onSuccess(it)
                         } ?: run {
                             enrollmentListener.onError(
                                 HbSchlageException("Mobile Credential :: Payload came back null")
                             )
                         }
                    }

                    override fun onError(throwable: Throwable) {
                        enrollmentListener.onError(throwable = throwable)
                        Logger.logObjectAsError(throwable)
                    }
                })
                pullAccessPayloads(accessPayloadsRequest)
            }
        } ?: run {
            enrollmentListener.onError(
                HbSchlageException("Mobile Credential :: AccessRights came back null")
            )
        }
    }

    /**
     * Enrollment callbacks are invoked on whatever thread the SDK uses, unlike the engage
     * callbacks, which are posted through uiScope.
     */
    interface DeviceEnrollmentListener {
        fun onSuccess(payload: AlPayload)
        fun onError(throwable: Throwable)
    }

    // endregion

    // region Engagement

    fun searchPlatinumDevice(
        lock: SchlageLock,
        payload: AlPayload,
        timeoutInSeconds: Int,
        engageListener: DeviceEngageListener,
        onDeviceFound: ((AlPlatinumDevice) -> Unit)? = null
    ) {
        // Each call builds a new utility and overwrites the field; any earlier search keeps its
        // own listener.
        deviceSearchUtility = AlDeviceSearchUtility().also {
            it.setDeviceSearchListener(object : IAlDeviceSearchListener {
                override fun onScanStateChange(isScanning: Boolean) {}

                override fun onAccessDeviceFound(device: IAlAccessDevice) {
                    // Non-Platinum devices are ignored without notifying either callback.
                    if (device !is AlPlatinumDevice) {
                        return
                    }

                    // Fires for every Platinum device seen, whether or not its serial matches the
                    // lock.
                    onDeviceFound?.invoke(device)

                    // The device reports its serial as Base64; it is decoded to bytes and
                    // hex-encoded so it can be compared with the lock's serial in hex. contains
                    // means the lock's hex only has to appear somewhere inside the device's.
                    Base64.decode(device.currentDevice.serialNumber, Base64.DEFAULT or Base64.NO_WRAP).toHexString().let {
                        if (it.contains(lock.serialNumber.toHexString())) {
                            // The previously matched device is disconnected before the new one
                            // replaces it.
                            currentDevice?.disconnect()
                            currentDevice = device
                            Logger.error("${device.currentDevice.name} - accessing")
                            // The search is not cancelled on a match, so another matching report
                            // before timeout or stopEngage disconnects this device and starts a
                            // new access attempt.
                            gainAccess(
                                alPayload = payload,
                                device = device,
                                engageListener = engageListener,
                            )
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    // Search errors are posted to uiScope so the listener runs there.
                    uiScope.launch {
                        engageListener.onError(throwable)
                    }
                }
            })
        }
        deviceSearchUtility?.searchForDevices(arrayOf(AlDeviceType.BLE_Platinum), timeoutInSeconds)
    }

    /**
     * A discovery-only search: it reports each Platinum device and never connects; search errors
     * get no callback here.
     */
    fun searchPlatinumDevices(
        timeoutInSeconds: Int,
        onDeviceFound: (AlPlatinumDevice) -> Unit
    ) {
        deviceSearchUtility = AlDeviceSearchUtility().also {
            it.setDeviceSearchListener(object : IAlDeviceSearchListener {
                override fun onScanStateChange(isScanning: Boolean) {}

                override fun onAccessDeviceFound(device: IAlAccessDevice) {
                    if (device !is AlPlatinumDevice) return
                    onDeviceFound(device)
                }

                override fun onError(throwable: Throwable) {}
            })
        }
        deviceSearchUtility?.searchForDevices(arrayOf(AlDeviceType.BLE_Platinum), timeoutInSeconds)
    }

    fun gainAccess(
        alPayload: AlPayload,
        device: AlPlatinumDevice,
        engageListener: DeviceEngageListener
    ) {
        // The request is built once and sent only when the device reports CONNECTED.
        val request = AlAccessRequest().setPayload(alPayload)
        // The listener is set before connect so the first state changes are not missed.
        device.setAccessDeviceListener(object : IAlAccessDeviceListener {
            override fun onPayloadStateChange(payloadState: AlAccessResponse) {
                // The three checks are independent; any other payload state triggers nothing.
                if (payloadState.state == AlPayloadState.CONNECTED) {
                    uiScope.launch {
                        engageListener.onUpdate("Connected to lock")
                    }
                    device.sendPayload(request)
                }
                if (payloadState.state == AlPayloadState.ACCESS_SUCCESS) {
                    uiScope.launch {
                        engageListener.onSuccess()
                    }
                }
                if (payloadState.state == AlPayloadState.ACCESS_FAIL) {
                    uiScope.launch {
                        engageListener.onError(HbSchlageException("Failed to engage lock"))
                    }
                }
            }

            override fun onPayloadError(throwable: Throwable) {
                uiScope.launch {
                    engageListener.onError(throwable)
                }
                Logger.logObjectAsError(throwable)
            }

            // A payload timeout is reported to the listener as failing to find the lock.
            override fun onPayloadTimeout(alPayloadState: AlAccessResponse) {
                uiScope.launch {
                    engageListener.onError(
                        HbSchlageException("Failed to find lock - Timed out")
                    )
                }
                Logger.logObjectAsError(alPayloadState)
            }
        })
        // Connecting starts the state changes above; without it the payload is never sent.
        device.connect()
    }

    fun stopEngage() {
        // Both calls share one try, so if disconnect throws, cancelSearch is skipped; the fields
        // are not cleared afterwards.
        try {
            currentDevice?.disconnect()
            deviceSearchUtility?.cancelSearch(arrayOf(AlDeviceType.BLE_Platinum))
        } catch (e: Exception) {
            Logger.debug(e.message)
        }
    }

    /**
     * gainAccess and searchPlatinumDevice post every call through uiScope; onUpdate is only sent
     * once, on connection.
     */
    interface DeviceEngageListener {
        fun onError(throwable: Throwable)
        fun onUpdate(message: String)
        fun onSuccess()
    }

    // endregion
}
