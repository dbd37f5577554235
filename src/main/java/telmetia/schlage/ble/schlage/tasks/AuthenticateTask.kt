/*
 * Runs the authentication step for a lock. It reports the start and finishes at once if the device
 * is already authenticated; otherwise it arms a timeout and waits for the lock's data in
 * handleTxData. A reply matching the extended serial number means success, and a fixed failure
 * reply triggers a retry. Any other reply is a challenge sent to the REST service, whose answer is
 * written back as a length followed by segmented data and CRC. Each failure reconnects through a
 * new ConnectTask with a raised retry count until maxRetry is reached.
 */
package telmetia.schlage.ble.schlage.tasks

import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.exceptions.HbSchlageException
import telmetia.schlage.ble.network.apis.SchlageService
import telmetia.schlage.ble.network.responses.DataServiceMessageResponse
import telmetia.schlage.ble.schlage.SchlageController
import telmetia.schlage.ble.schlage.tasks.base.Task
import telmetia.schlage.ble.services.RxDataService
import telmetia.schlage.ble.services.Services
import telmetia.schlage.ble.tools.Logger
import io.reactivex.android.schedulers.AndroidSchedulers

internal class AuthenticateTask(private val controller: SchlageController): Task(controller) {
    /**
     * Holds the last non-empty challenge, so an empty reply requests a token again with the
     * previous challenge.
     */
    private var authChallenge: ByteArray? = null
    /**
     * Set on the first failure, so every later token request asks the service to renew the key.
     */
    private var forceKeyRenewal = false
    override val priority = TaskStatus.Authenticating.priority
    override var retryCount = 1

    private val AUTHENTICATION_FAILURE = byteArrayOf(0x46, 0x41, 0x49, 0x4C, 0x00)

    override fun start() {
        Logger.error("Authentication Start")
        controller.authenticationCallback?.onAuthenticationStart(TaskStatus.Authenticating)
        controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.Authenticating)
        // The already-authenticated shortcut skips the timeout but still fires the success
        // callbacks through complete.
        if (controller.isAuthenticated) {
            complete()
            return
        }
        startTimeoutTimer()
    }

    override fun complete() {
        Logger.error("Authentication Success")
        controller.authenticationCallback?.onAuthenticationSuccess(TaskStatus.AuthenticateSuccess)
        controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.AuthenticateSuccess)
        // Marking the device authenticated makes a later AuthenticateTask on this controller
        // complete at once in start.
        ble.deviceInfo.isAuthenticated = true
        // Clearing disposes any token request still pending before the next task runs.
        compositeDisposable.clear()
        startNextTask()
    }

    override fun failure() {
        // For example, if maxRetry were 2, the first failure raises retryCount from 1 to 2 and
        // reconnects; a failure in that round finds 2 == 2 and gives up.
        if (retryCount == maxRetry) {
            Logger.error("Failed to Authenticate")
            // Emptying the queue on the final failure means no later task in the sequence runs.
            controller.taskQueue.clear()
            controller.authenticationCallback?.onAuthenticationFailure(TaskStatus.AuthenticatingFailure)
            controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.AuthenticatingFailure)
        } else {
            forceKeyRenewal = true
            compositeDisposable.clear()
            retryCount++
            Logger.error("Failed Auth Retrying: $retryCount")
            // The connection is reset, then after 1000 ms a ConnectTask carrying the raised count
            // is queued and the queue head is started.
            ble.cleanup()
            delay(1000L) {
                ble.taskQueue.add(ConnectTask(controller, retryCount))
                (ble.taskQueue.peek() as Task).start()
            }
        }
    }

    override fun handleTxData(byteArray: ByteArray) {
        if (byteArray.contentEquals(ble.deviceInfo.extendedSerialNumber)) {
            complete()
        } else if (byteArray.contentEquals(AUTHENTICATION_FAILURE)) {
            this.failure()
        } else {
            // An empty payload keeps the earlier challenge instead of overwriting it.
            if (byteArray.isNotEmpty()) {
                authChallenge = byteArray
            }
            fetchAuthenticationToken()
        }
    }

    private fun fetchAuthenticationToken() {
        authChallenge?.let {
            if (it.isEmpty()) return
            // ISO-8859-1 maps each byte to one character, so the raw challenge survives the
            // conversion to a string. The result is handled on the main thread, and the disposable
            // lets complete, failure or the timeout cancel it.
            compositeDisposable.add(SchlageService.getInstance(ble.restClientData).getAuthenticationToken(ble.deviceInfo.schlageLock.hostLockId, String(it, Charsets.ISO_8859_1), forceKeyRenewal).observeOn(
                AndroidSchedulers.mainThread()).subscribe({ response ->
                val dataResponse = response.body()
                val errorBody = response.errorBody()
                // A 401 response reports the user as unauthorized and does not call failure, so no
                // retry follows.
                if (response.code() == 401) {
                    controller.authenticationCallback?.onUserNotAuthorizedError(TaskStatus.AuthenticatingFailure)
                    controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.AuthenticatingFailure)
                } else {
                    // If the body and the error body are both null, nothing happens and the
                    // timeout remains the only way out.
                    if (dataResponse != null) {
                        sendMessage(dataResponse)
                    } else if (errorBody != null) {
                        Logger.error(errorBody.string())
                        this.failure()
                    }
                }
            }) { Logger.error(it); this.failure() })
        }
    }

    private fun sendMessage(response: DataServiceMessageResponse) {

        // ISO-8859-1 turns each character back into one byte, which reverses the decoding of the
        // challenge.
        val lengthBytes = response.length.toByteArray(Charsets.ISO_8859_1)
        val messageBytes = response.message.toByteArray(Charsets.ISO_8859_1)
        val crcBytes = response.crc.toByteArray(Charsets.ISO_8859_1)
        // Only the first response's session id is kept; later responses do not overwrite it.
        if (controller.bleSessionId == null) {
            controller.bleSessionId = response.sessionId
        }
        // A message under 128 bytes is rejected before anything is written to the lock.
        if (messageBytes.size < 128) {
            this.failure()
            Logger.error(HbSchlageException("Authentication message contains wrong size message"))
            return
        }
        // The length goes out first, then the segmented message and CRC.
        ble.writeMessageAuth(Services.Data.RxLength, lengthBytes)

        RxDataService(controller).sendRxDataAndCrc(messageBytes, crcBytes)
    }

    private fun startTimeoutTimer() {
        // After 10000 ms this ends the whole sequence by clearing the queue, without the retry
        // path that failure takes.
        delay(10000L) {
            Logger.error("Authentication timeout")
            compositeDisposable.clear()
            controller.authenticationCallback?.onAuthenticationFailure(TaskStatus.AuthenticatingFailure)
            controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.AuthenticatingFailure)
            controller.taskQueue.clear()
        }
    }
}
