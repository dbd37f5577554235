/*
 * Downloads a lock database from the Schlage REST service for the current BLE session and writes
 * it to the lock over BLE. It then reads back the lock's database version and posts it to the
 * server to confirm. A small response goes out as one length/data/CRC sequence. A multi-section
 * response first writes a combined length, then sends one section per acknowledgement from the
 * lock, gated by a flag that handleRxCrc clears. A timeout timer held in compositeDisposable fails
 * the task unless complete or failure clears it first, and both outcomes report status and start
 * the next task.
 */
package telmetia.schlage.ble.schlage.tasks

import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.interfaces.IManualService
import telmetia.schlage.ble.network.apis.SchlageService
import telmetia.schlage.ble.network.apis.SchlageService.DatabaseVersionRequest
import telmetia.schlage.ble.network.apis.SchlageService.SessionRequest
import telmetia.schlage.ble.network.responses.DatabaseMessageSection
import telmetia.schlage.ble.network.responses.DatabaseTransferResponse
import telmetia.schlage.ble.schlage.SchlageController
import telmetia.schlage.ble.schlage.tasks.base.Task
import telmetia.schlage.ble.services.ByteService
import telmetia.schlage.ble.services.RxDataService
import telmetia.schlage.ble.services.Services
import telmetia.schlage.ble.tools.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.UUID
import java.util.concurrent.TimeUnit

import retrofit2.Response

open class DatabaseTransferTask constructor(val controller: SchlageController) : Task(controller) {

    /**
     * Record id from the download response; the verification step posts the version only when this
     * is non-null.
     */
    internal var newRecordId: UUID? = null
    private var messageGroups: List<DatabaseMessageSection>? = null
    /**
     * True while a section is in flight; it stops handleRxAck from starting another section until
     * handleRxCrc resets it.
     */
    private var isWritingSectionData: Boolean = false
    /**
     * Index of the next section to send; once it equals the section count, the next
     * acknowledgement starts verification.
     */
    private var index = 0
    /**
     * Set when a response body arrives and cleared when verification is scheduled, so
     * acknowledgements before the download or after verification starts trigger nothing.
     */
    private var hasRetrievedDatabase = false
    override val priority = TaskStatus.UpdatingDatabase.priority
    override var maxRetry: Int = 1

    override fun start() {
        Logger.error("Starting Database Transfer")
        controller.databaseTransferCallback?.onStartingUpdate(TaskStatus.UpdatingDatabase)
        controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.UpdatingDatabase)
        retrieveDatabaseTransferMessage()
        startTimeoutTimer()
    }

    override fun complete() {
        Logger.error("Database Transfer Success")
        compositeDisposable.clear()
        controller.databaseTransferCallback?.onDatabaseTransferSuccess(TaskStatus.DatabaseTransferSuccess)
        controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.DatabaseTransferSuccess)
        startNextTask()
    }

    override fun failure() {
        Logger.error("Database Transfer Failed")
        compositeDisposable.clear()
        controller.databaseTransferCallback?.onDatabaseTransferFailure(TaskStatus.DatabaseTransferFailure)
        controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.DatabaseTransferFailure)
        // Only the failure path calls controller.cleanup before moving on.
        controller.cleanup()
        startNextTask()
    }

    //region Database Transfer

    open fun getDatabaseObservable(): Observable<Response<DatabaseTransferResponse>> {
        return SchlageService.getInstance(controller.restClientData).getLockDatabase(
                controller.deviceInfo.schlageLock.hostLockId,
                SessionRequest(ble.bleSessionId))
    }


    /**
     * Fetches the database and picks the transfer mode. A response with neither a body nor an
     * error body does nothing, which leaves the timeout timer to fail the task.
     */
    protected fun retrieveDatabaseTransferMessage() {
        compositeDisposable.add(getDatabaseObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val body = response.body()
                    val error = response.errorBody()

                    if (body != null) {
                        hasRetrievedDatabase = true
                        newRecordId = body.recordId
                        val multiMessageGroup = body.multiMessageGroup
                        if (multiMessageGroup != null) {
                            Logger.error("Writing 20 byte length")
                            messageGroups = multiMessageGroup.databaseMessageSections
                            // Clearing disposes the default 20 second timer started in start, so
                            // it is replaced with one scaled to the section count; for example, 3
                            // sections give 30000 ms.
                            compositeDisposable.clear()
                            startTimeoutTimer(10000L * (messageGroups?.size ?: 1))
                            // Only the combined length is written here; section data waits for the
                            // lock's acknowledgements in handleRxAck.
                            controller.writeMessage(Services.Data.RxLength, multiMessageGroup.specialLength!!.toByteArray(Charsets.ISO_8859_1))
                        } else {
                            Logger.error("Sending small data transfer")
                            sendSmallTransfer(DatabaseMessageSection(body.crc, body.length, body.message))
                        }
                    } else if (error != null) {
                        Logger.error(error.string())
                        failure()
                    }

                }) { e ->
                    Logger.error(e)
                    failure()
                })
    }

    /**
     * Writes the length, then the data, then the CRC one second later; ISO-8859-1 turns each
     * string char into exactly one byte.
     */
    private fun sendSmallTransfer(body: DatabaseMessageSection) {
        controller.writeMessage(Services.Data.RxLength, body.length!!.toByteArray(Charsets.ISO_8859_1))
        RxDataService(controller).sendRxData(body.message!!.toByteArray(Charsets.ISO_8859_1))
        delay(1000L) {
            RxDataService(controller).sendRxCrc(body.crc!!.toByteArray(Charsets.ISO_8859_1))
        }
    }

    private fun sendLargeTransfer() {
        messageGroups?.getOrNull(index)?.let {
            Logger.error("Sending large transfer body:: $index")
            // Incremented before sending, so after the last of N sections index equals N.
            index++
            sendSmallTransfer(DatabaseMessageSection(it.crc, it.length, it.message))
        }
    }

    override fun handleRxCrc(byteArray: ByteArray) {
        isWritingSectionData = false
    }

    override fun handleRxAck(byteArray: ByteArray) {
        // A reply other than the single byte 1 is only logged, and the flow continues as if it
        // were acknowledged.
        if (!byteArray.contentEquals(byteArrayOf(1)))
            Logger.error("Received bad Acknowledgement: ${ByteService.hexToString(byteArray)}")

        if (hasRetrievedDatabase) {
            // With 2 sections, the first ack sends section 0 and CRC clears the flag. The second
            // ack sends section 1, and the third ack finds 2 > 2 false and verifies. With no
            // sections the size counts as 0, so the first ack after the download goes straight to
            // verification.
            if ((messageGroups?.size ?: 0) > index) {
                if (!isWritingSectionData) {
                    isWritingSectionData = true
                    sendLargeTransfer()
                }
            } else {
                hasRetrievedDatabase = false
                delay(1000L) {
                    getDatabaseVersion()
                }
            }
        }

    }

    /**
     * Adds one more second (two in all after the last ack), then reads the lock's configs and
     * posts them as the database version.
     */
    private fun getDatabaseVersion() {
        delay(1000L) {
            controller.databaseTransferCallback?.onVerifyingDatabase(TaskStatus.VerifyingDatabase)
            controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.VerifyingDatabase)
            controller.read(Services.General.GetConfigs, object : IManualService.ReadCallback {
                override fun onReadSuccess(value: ByteArray) {
                    Logger.error("Retrieved Database Version: ${ByteService.hexToFormattedString(value)}")
                    // Disposes the transfer timeout timer and earlier subscriptions before the
                    // server call.
                    compositeDisposable.clear()
                    newRecordId?.let {
                        sendDBVersion(String(value, Charsets.ISO_8859_1), it)
                    }
                }
            })
            // Three second timeout for this request.
            delay(3000L) {
                Logger.error("Timed out verifying the database version")
                failure()
            }
        }
    }

    /**
     * Posts the version with the record id and session. The server's Boolean body decides between
     * complete and failure, and an error body or stream error fails the task.
     */
    fun sendDBVersion(version: String, recordId: UUID) {
        val observable = SchlageService.getInstance(controller.restClientData).postLockDbVersion(
                controller.deviceInfo.schlageLock.hostLockId,
                DatabaseVersionRequest(
                        version,
                        recordId,
                        ble.bleSessionId))

        compositeDisposable.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    with(it) {
                        body()?.apply {
                            if (this) complete() else failure()
                        }
                        errorBody()?.apply {
                            Logger.error(this.string())
                            failure()
                        }
                    }
                }) {
                    failure(); Logger.error(it.message)
                })

    }

    //endregion

    protected fun startTimeoutTimer(timeout: Long = 20000L) {
        // Converts the timeout to whole seconds by integer division, so 20000 ms becomes 20 s and
        // anything under 1000 ms becomes 0.
        compositeDisposable.add(Observable.timer(timeout / 1000, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.error("DB transfer timeout")
                    failure()
                }) { Logger.error(it) })
    }
}
