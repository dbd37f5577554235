/*
 * Runs a lock reset as one queued task: it fetches a reset command from the Schlage web service
 * for the current BLE session, writes it to the lock, and waits for the lock's reply in
 * handleTxData. A matching two-byte reply completes the task and moves the queue on. A mismatched
 * reply, a service error or four seconds without a reply calls failure, which starts again from
 * the fetch until retryCount reaches maxRetry. Every pending request and timer sits in the shared
 * compositeDisposable, so each outcome clears it first to keep leftovers from firing later.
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

class ResetTask(private val controller: SchlageController, currentRetryCount: Int) : Task(controller) {
    /**
     * One below an engaging task's priority, so compareTo ranks this task lower than an engage.
     */
    override val priority = TaskStatus.Engaging.priority - 1
    override var retryCount = currentRetryCount
    /**
     * Either of these exact two-byte replies counts as success in handleTxData; any other content
     * or length fails.
     */
    private val RESET_SUCCESS = byteArrayOf(0xAC.toByte(), 0xEF.toByte())
    private val RESET_ALTERNATE_SUCCESS = byteArrayOf(0x00, 0x00)


    override fun start() {
        controller.commandResponseCallback?.onEngageStart(TaskStatus.Resetting)
        controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.Resetting)
        fetchEngageMessage()
    }

    override fun complete() {
        Logger.error("Reset Success")
        compositeDisposable.clear()
        controller.commandResponseCallback?.onResetSuccess()
        startNextTask()
    }

    override fun failure() {
        compositeDisposable.clear()
        // With the default maxRetry of 3 and a start count of 0, failures raise retryCount to 1, 2
        // and 3, so start runs four times before this branch gives up.
        if (retryCount == maxRetry) {
            Logger.error("Failed to Reset")
            controller.commandResponseCallback?.onCommandFailure(TaskStatus.EngageFailure)
            controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.EngageFailure)
            // With the removal in startNextTask, this also drops the failed engage behind the reset.
            ble.taskQueue.remove()
            startNextTask()
        } else {
            retryCount ++
            Logger.error("Reset Retry: $retryCount")
            start()
        }
    }

    private fun fetchEngageMessage() {
        compositeDisposable.add(
            SchlageService.getInstance(ble.restClientData).getResetCommand(
                ble.deviceInfo.schlageLock.hostLockId,
                SchlageService.SessionRequest(ble.bleSessionId)
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        val dataMessage = response.body()
                        val errorBody = response.errorBody()
                        // If the response has neither a body nor an error body, no branch runs and
                        // no timeout has been started yet.
                        if (dataMessage != null) {
                            sendDataServiceMessage(dataMessage)
                        } else if (errorBody != null) {
                            Logger.error(errorBody.string())
                            failure()
                        }
                    },
                    { error ->
                        Logger.error(error)
                        failure()
                    }
                )
        )
    }

    private fun sendDataServiceMessage(message: DataServiceMessageResponse) {
        if (!ble.isConnected) { throw HbSchlageException("SchlageController is NOT CONNECTED to a device") }
        if (!ble.isAuthenticated) { throw HbSchlageException("SchlageController is NOT AUTHENTICATED with device") }

        // ISO-8859-1 turns each character code from 0 to 255 into exactly one byte, so the strings
        // are sent as raw bytes.
        val length = message.length!!.toByteArray(Charsets.ISO_8859_1)
        val data = message.message!!.toByteArray(Charsets.ISO_8859_1)
        val crc = message.crc!!.toByteArray(Charsets.ISO_8859_1)

        ble.writeMessage(Services.Data.RxLength, length)
        RxDataService(controller).sendRxDataAndCrc(data, crc)
        // When a reply arrives first, complete or failure clears this timer. Otherwise failure
        // runs, and the timeout is then reported with retryCount as failure left it.
        delay(4000) {
            failure()
            ble.commandResponseCallback?.onCommandTimeout(retryCount)
        }
    }

    override fun handleTxData(byteArray: ByteArray) {
        if (byteArray.contentEquals(RESET_SUCCESS)) {
            complete()
        } else if (byteArray.contentEquals(RESET_ALTERNATE_SUCCESS)) {
            complete()
        } else {
            failure()
        }
    }
}
