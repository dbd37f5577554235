/*
 * Runs the connection step of the controller's task sequence. If the controller is already
 * authenticated, it finishes at once. Otherwise it cleans up, waits half a second, reports
 * Searching and asks the controller to search for and connect to the device. Device state reports
 * then arrive through handleDeviceState: Connected completes the task, and any other state counts
 * as a failure. Each failure cleans up and restarts after 500 ms until retryCount reaches
 * maxRetry; then it clears the task queue and reports ConnectFailure. Completion sets up device
 * notifications and passes control to the next task.
 */
package telmetia.schlage.ble.schlage.tasks

import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.interfaces.Callbacks
import telmetia.schlage.ble.schlage.BLECore
import telmetia.schlage.ble.schlage.SchlageController
import telmetia.schlage.ble.schlage.tasks.base.Task
import telmetia.schlage.ble.tools.Logger

class ConnectTask(
    private val controller: SchlageController,
    newRetryCount: Int = 0
) : Task(controller) {

    override val priority: Int = TaskStatus.Connecting.priority
    /**
     * Starts at newRetryCount, so a task can be created with an attempt count already above zero.
     */
    override var retryCount: Int = newRetryCount

    override fun start() {
        Logger.error("Starting Connect Task")
        // This path calls complete() before reporting Connecting and returns before any timeout is
        // armed.
        if (controller.isAuthenticated) {
            complete()
            controller.connectionCallback?.onConnecting(TaskStatus.Connecting)
            controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.Connecting)
            return
        } else {
            controller.cleanup()
            delay(500) {
                controller.connectionCallback?.onConnecting(TaskStatus.Searching)
                controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.Searching)
                controller.searchAndConnectToDevice()
            }
        }
        // Armed only for a search. After 20 s the handler reports ConnectFailure, clears the task
        // queue and cleans up.
        startTimeout()
    }

    override fun complete() {
        Logger.error("Connection Success")
        compositeDisposable.clear()
        ble.setupDeviceNotifications()
        startNextTask()
    }

    override fun failure() {
        Logger.error("Failed to connect $retryCount")
        compositeDisposable.clear()
        // The check is for equality, so if maxRetry were 3, failures at counts 0, 1 and 2 retry
        // and the failure at 3 gives up, making four attempts in all.
        if (retryCount == maxRetry) {
            Logger.error("Failed to Connect")
            controller.cleanup()
            controller.taskQueue.clear()
            controller.connectionCallback?.onConnectionFailed(TaskStatus.ConnectFailure)
            controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.ConnectFailure)
            return
        }
        retryCount += 1
        controller.connectionCallback?.onConnectionRetry(retryCount)
        controller.cleanup()
        // start() runs again with the raised count, repeating the cleanup, the delay and the
        // search.
        delay(500) {
            start()
        }
    }

    override fun handleDeviceState(deviceState: BLECore.DeviceState) =
        if (deviceState == BLECore.DeviceState.Connected) {
            controller.connectionCallback?.onConnected(TaskStatus.ConnectSuccess)
            controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.ConnectSuccess)
            complete()
        } else {
            Logger.error(deviceState.name)
            failure()
        }

    private fun startTimeout() {
        Logger.debug("Starting Connection Timeout")
        delay(20000) {
            Logger.error("Connection Task Timed Out")
            compositeDisposable.clear()
            controller.connectionCallback?.onConnectionFailed(TaskStatus.ConnectFailure)
            controller.taskStatusCallback?.onTaskStatusUpdated(TaskStatus.ConnectFailure)
            controller.taskQueue.clear()
            controller.cleanup()
        }
    }

}
