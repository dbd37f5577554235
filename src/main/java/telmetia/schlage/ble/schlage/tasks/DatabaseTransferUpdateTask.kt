/*
 * Runs the same download, BLE transfer and verification flow as DatabaseTransferTask. It fetches
 * the database from the lock database update endpoint and is queued with the
 * UpdatingDatabaseUpdate priority.
 */
package telmetia.schlage.ble.schlage.tasks

import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.network.apis.SchlageService
import telmetia.schlage.ble.network.apis.SchlageService.SessionRequest
import telmetia.schlage.ble.network.responses.DatabaseTransferResponse
import telmetia.schlage.ble.schlage.SchlageController
import telmetia.schlage.ble.tools.Logger

import io.reactivex.Observable

import retrofit2.Response

class DatabaseTransferUpdateTask constructor(controller: SchlageController) : DatabaseTransferTask(controller) {

    override val priority = TaskStatus.UpdatingDatabaseUpdate.priority

    /**
     * Same steps as the inherited start, including reporting UpdatingDatabase rather than a
     * separate update status.
     */
    override fun start() {
        Logger.error("Starting Database Transfer")
        controller.databaseTransferCallback?.onStartingUpdate(TaskStatus.UpdatingDatabase)
        controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.UpdatingDatabase)
        retrieveDatabaseTransferMessage()
        startTimeoutTimer()
    }

    /**
     * Overridden so the parent's retrieveDatabaseTransferMessage uses the update endpoint; the
     * response is then handled the same way.
     */
    override fun getDatabaseObservable(): Observable<Response<DatabaseTransferResponse>> {
        return SchlageService.getInstance(controller.restClientData).getLockDatabaseUpdate(
                controller.deviceInfo.schlageLock.hostLockId,
                SessionRequest(ble.bleSessionId))
    }
}
