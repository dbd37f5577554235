/*
 * Runs one engage attempt against a lock. It fetches an engage command from SchlageService, writes
 * the command's length, payload and CRC to the lock over BLE, and then waits for the lock's Tx
 * reply. handleTxData compares that reply with two accepted byte pairs and calls complete or
 * failure. Both outcomes post the result, tagged with engageCommandId, back to the API. complete
 * starts the next task, and failure either queues a ResetTask to retry or reports the final
 * failure. API results are observed on the Android main thread, and compositeDisposable is cleared
 * at the end of each attempt.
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

class EngageTask(private val controller: SchlageController) : Task(controller) {
    override val priority: Int = TaskStatus.Engaging.priority
    /**
     * Starts at 0 and is handed to each ResetTask, so the attempt count carries over between
     * retries. failure gives up only once it equals maxRetry.
     */
    override var retryCount = 0

    /**
     * Set only once a command has been fetched. While it is null, the success and failure posts
     * send nothing to the API.
     */
    private var engageCommandId: String? = null

    /**
     * A Tx reply equal to this pair, or to the alternate pair below, counts as success. Any other
     * reply counts as failure.
     */
    private val ENGAGE_SUCCESS: ByteArray = byteArrayOf(0xAC.toByte(), 0xED.toByte())
    private val ENGAGE_ALTERNATE_SUCCESS: ByteArray = byteArrayOf(0x00, 0x00)

    override fun start() {
        controller.commandResponseCallback?.onEngageStart(TaskStatus.Engaging)
        controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.Engaging)
        Logger.error("Starting Engage Task")
        fetchEngageMessage()
    }

    override fun complete() {
        Logger.error("Engage Success")

        // Clears pending subscriptions, such as the command fetch, before the success post adds
        // its own request to the same set.
        compositeDisposable.clear()
        postEngageSuccess()

        controller.commandResponseCallback?.onUnlockSuccess(TaskStatus.EngageSuccess)
        controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.EngageSuccess)
        startNextTask()
    }

    override fun failure() {
        compositeDisposable.clear()
        postEngageFailed()

        // Example: with retryCount 0, a failure raises it to 1, queues ResetTask(ble, 1) and
        // starts the head of the queue. Only when retryCount already equals maxRetry is the
        // failure reported and the next task started.
        if (retryCount == maxRetry) {
            Logger.error("Failed to Engage")

            controller.commandResponseCallback?.onCommandFailure(TaskStatus.EngageFailure)
            controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.EngageFailure)
            startNextTask()
        } else {
            retryCount += 1
            Logger.error("Engage Retry: $retryCount")
            ble.taskQueue.add(ResetTask(ble, retryCount))
            // Starts whatever task is at the head of the queue, rather than calling start on the
            // added ResetTask directly.
            ble.taskQueue.peek()?.start()
        }
    }

    private fun postEngageSuccess() {
        engageCommandId?.let {
            val engageResultRequest = SchlageService.EngageResultRequest(it, ble.bleSessionId)
            compositeDisposable.add(SchlageService.getInstance(ble.restClientData)
                .postEngageSuccess(ble.deviceInfo.schlageLock.hostLockId, engageResultRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
            )
        }
    }

    private fun postEngageFailed() {
        engageCommandId?.let {
            val engageResultRequest = SchlageService.EngageResultRequest(it, ble.bleSessionId)
            compositeDisposable.add(SchlageService.getInstance(ble.restClientData)
                .postEngageFailed(ble.deviceInfo.schlageLock.hostLockId, engageResultRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
            )
        }
    }

    private fun fetchEngageMessage() {
        compositeDisposable.add(SchlageService.getInstance(ble.restClientData)
            .getEngageCommand(ble.deviceInfo.schlageLock.hostLockId, SchlageService.SessionRequest(ble.bleSessionId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    val message = response.body()
                    val error = response.errorBody()

                    // A response with neither a body nor an error body matches no branch, so
                    // nothing happens.
                    when {
                        message != null -> sendDataServiceMessage(message)
                        error != null -> failure()
                    }
                },
                { error -> failure(); Logger.error(error) }
            )
        )
    }

    private fun sendDataServiceMessage(message: DataServiceMessageResponse) {
        engageCommandId = message.commandId

        // The flags can be null, and the `!= true` check treats null as false. The exception is
        // thrown from inside the fetch's subscribe callback.
        if(ble.isConnected != true) {
            throw HbSchlageException("SchlageController is NOT CONNECTED to a device")
        } else if (ble.isAuthenticated != true) {
            throw HbSchlageException("SchlageController is NOT AUTHENTICATED with device")
        }

        // ISO_8859_1 turns each character of the API strings into exactly one byte, so code points
        // 0–255 become raw bytes one for one.
        val length = message.length.toByteArray(Charsets.ISO_8859_1)
        val byteStream = message.message.toByteArray(Charsets.ISO_8859_1)
        val crc = message.crc.toByteArray(Charsets.ISO_8859_1)

        // The length goes to RxLength before the payload and CRC are sent through RxDataService.
        ble.writeMessage(Services.Data.RxLength, length)

        val rxDataService = RxDataService(controller)
        rxDataService.sendRxDataAndCrc(byteStream, crc)

        // Treat a missing lock response within 2 seconds as a failed attempt
        delay(2000) {
            // Each time this fires, the attempt is counted as failed and the current retryCount is
            // reported as a timeout.
            failure()
            ble.commandResponseCallback?.onCommandTimeout(retryCount)
        }
    }

    override fun handleTxData(byteArray: ByteArray) {
        when {
            // contentEquals compares the bytes themselves, not array identity, so a reply of
            // exactly two bytes is needed to match.
            byteArray.contentEquals(ENGAGE_SUCCESS) -> {
                complete()
            }
            byteArray.contentEquals(ENGAGE_ALTERNATE_SUCCESS) -> {
                complete()
            }
            else -> {
                failure()
            }
        }
    }
}
