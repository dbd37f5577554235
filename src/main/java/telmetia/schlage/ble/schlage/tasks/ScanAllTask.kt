/*
 * Scans for all nearby locks for fifteen seconds and passes each non-null device found to
 * scanAllCallback, then reports ScanComplete. Failure ends the scan the same way, and neither path
 * calls startNextTask.
 */
package telmetia.schlage.ble.schlage.tasks

import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.model.SimpleLock
import telmetia.schlage.ble.schlage.SchlageController
import telmetia.schlage.ble.schlage.tasks.base.Task
import telmetia.schlage.ble.tools.Logger

class ScanAllTask(
    private val controller: SchlageController,
    newRetryCount: Int = 0
): Task(controller) {
    override val priority = TaskStatus.ScanAll.priority
    override var retryCount = newRetryCount

    override fun start() {
        Logger.error("Scan All Starting")
        ble.searchAllDevices()
        ble.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.ScanAll)
        startTimeoutTimer()
    }

    override fun complete() {
        Logger.error("Scan All Complete")
        compositeDisposable.clear()
        ble.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.ScanComplete)
    }

    override fun failure() {
        complete()
    }

    override fun handleDeviceFound(device: SimpleLock?) {
        if (device != null)
            ble.scanAllCallback?.onDeviceFound(device)
    }

    /**
     * The timer is held in compositeDisposable, so an earlier complete clears it and prevents a
     * second completion.
     */
    private fun startTimeoutTimer() {
        delay(15000) {
            complete()
        }
    }
}
