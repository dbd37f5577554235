/*
 * Retrieves a lock's configuration. It fetches a config command for the lock's host id and
 * security revision, writes that command to the GetConfigs characteristic, and gathers the lock's
 * reply in ble.txDataCollector. When a Tx CRC arrives while the collector exists, the gathered
 * bytes are posted to the battery-level endpoint. Both complete and failure clear pending requests
 * and start the next task. A 10-second timer set in start reports RetrieveLockConfigFailure
 * through the connection and task-status callbacks.
 */
package telmetia.schlage.ble.schlage.tasks

import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.exceptions.HbSchlageException
import telmetia.schlage.ble.network.apis.SchlageService
import telmetia.schlage.ble.network.responses.GeneralServiceMessageResponse
import telmetia.schlage.ble.schlage.SchlageController
import telmetia.schlage.ble.schlage.tasks.base.Task
import telmetia.schlage.ble.services.Services
import telmetia.schlage.ble.tools.Logger

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.ByteArrayOutputStream

class LockConfigTask(val controller: SchlageController) : Task(controller) {
    override val priority: Int = TaskStatus.RetrieveLockConfig.priority
    override var retryCount: Int = 3


    override fun start() {
        fetchConfigMessage()
        startTimeout()
    }

    override fun complete() {
        Logger.error("Config Success")

        compositeDisposable.clear()
        startNextTask()
    }

    override fun failure() {
        Logger.error("Config Failed")

        compositeDisposable.clear()
        startNextTask()
    }

    override fun handleTxCrc(byteArray: ByteArray) {
        // A CRC is acted on only while a collector exists, meaning only between the config write
        // and the upload.
        ble.txDataCollector ?: return
        sendConfigToApi()
    }

    private fun fetchConfigMessage() {
        controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.RetrieveLockConfig)
        compositeDisposable.add(SchlageService.getInstance(ble.restClientData)
            .getConfigCommand(ble.deviceInfo.schlageLock.hostLockId, ble.deviceInfo.securityRevision.revisionNumber, SchlageService.SessionRequest(ble.bleSessionId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    val message = response.body()
                    val error = response.errorBody()

                    when {
                        // The lock id is passed in, but sendGeneralServiceMessage reads only the
                        // message bytes.
                        message != null -> sendGeneralServiceMessage(message, ble.deviceInfo.schlageLock.hostLockId)
                        error != null -> failure()
                    }
                },
                { error -> Logger.error(error) }
            )
        )
    }

    private fun sendGeneralServiceMessage(message: GeneralServiceMessageResponse, lockId: String) {
        // A null connection or authentication flag counts as false and throws inside the fetch
        // callback.
        if(ble.isConnected != true) {
            throw HbSchlageException("SchlageController is NOT CONNECTED to a device")
        } else if (ble.isAuthenticated != true) {
            throw HbSchlageException("SchlageController is NOT AUTHENTICATED with device")
        }

        // A fresh, empty collector is set before the write, so the reply starts from zero bytes,
        // and handleTxCrc treats its presence as the sign that a reply is expected.
        ble.txDataCollector = ByteArrayOutputStream(0)

        val byteStream = message.message.toByteArray(Charsets.ISO_8859_1)
        ble.writeMessage(Services.General.GetConfigs, byteStream)
    }


    private fun sendConfigToApi() {
        // ISO_8859_1 maps each collected byte back to one character, so the bytes pass through to
        // the API unchanged. If there is no collector, the attempt is treated as a failure.
        val data = ble.txDataCollector?.toByteArray()?.toString(Charsets.ISO_8859_1) ?: kotlin.run {
            failure()
            return
        }

        // The collector is dropped before the post, so a later CRC is ignored by handleTxCrc and
        // does not upload again.
        ble.txDataCollector = null

        val batteryLevelRequest = SchlageService.PostBatteryLevelRequest(data, ble.bleSessionId)
        compositeDisposable.add(SchlageService.getInstance(ble.restClientData)
            .postBatteryLevel(ble.deviceInfo.schlageLock.hostLockId, batteryLevelRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    val message = response.body()
                    val error = response.errorBody()

                    when {
                        // Any non-null body counts as success, whatever it contains.
                        message != null -> complete()
                        error != null -> failure()
                    }
                },
                { error -> failure(); Logger.error(error) }
            )
        )
    }

    private fun startTimeout() {
        Logger.debug("Starting LockConfig Timeout")
        // The 10000 ms delay is 10 seconds. When it fires, it clears pending requests and reports
        // the failure through the connection and task-status callbacks.
        delay(10000) {
            Logger.error("LockConfig Task Timed Out")

            compositeDisposable.clear()
            controller.connectionCallback?.onConnectionFailed(TaskStatus.RetrieveLockConfigFailure)
            controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.RetrieveLockConfigFailure)
        }
    }
}
