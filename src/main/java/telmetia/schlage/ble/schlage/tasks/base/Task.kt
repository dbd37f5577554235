/*
 * Base for queued controller operations: subclasses supply start, complete, failure and a
 * priority, and receive lock traffic and scan results through open handlers that ignore input by
 * default. startNextTask advances the controller's taskQueue, and delay ties timers to the task.
 */
package telmetia.schlage.ble.schlage.tasks.base

import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.model.SimpleLock
import telmetia.schlage.ble.schlage.BLECore
import telmetia.schlage.ble.schlage.SchlageController
import telmetia.schlage.ble.tools.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

abstract class Task(val ble: SchlageController) : Comparable<Task> {

    abstract val priority: Int
    abstract fun start()
    abstract fun complete()
    abstract fun failure()

    open var retryCount = 0
    open var maxRetry = 3

    open fun handleTxData(byteArray: ByteArray) {}
    open fun handleTxCrc(byteArray: ByteArray) {}
    open fun handleRxAck(byteArray: ByteArray) {}
    open fun handleRxCrc(byteArray: ByteArray) {}
    open fun handleDeviceFound(device: SimpleLock?) {}
    open fun handleDeviceState(deviceState: BLECore.DeviceState) {}

    /**
     * Tasks call clear rather than dispose on it, so the same container still accepts new work
     * after a retry.
     */
    val compositeDisposable = CompositeDisposable()

    override fun compareTo(other: Task): Int {
        return if (priority > other.priority)
            1
        else if (priority < other.priority)
            -1
        else
            0
    }

    /**
     * Assumes the finishing task is still the queue head, because the head is removed before the
     * next task is peeked.
     */
    protected fun startNextTask() {
        if (ble.taskQueue.size == 0) {
            Logger.error("Complete - No more tasks to process")
            return
        }

        ble.taskQueue.remove()
        val nextTask = ble.taskQueue.peek()
        if (nextTask != null) {
            nextTask.start()
            return
        }

        // Reached only when peek finds nothing: a queue that still reports elements is treated as
        // a connection failure, and an empty one leads to cleanup.
        if (ble.taskQueue.size > 0) {
            ble.connectionCallback?.onConnectionFailed(TaskStatus.ConnectFailure)
        } else {
            ble.cleanup()
        }
    }

    fun forceStop() {
        Logger.debug("Stopping task: ${javaClass.simpleName}")
        compositeDisposable.clear()
    }

    /**
     * The timer runs on the io scheduler but action runs on the main thread; errors are only
     * logged.
     */
    fun delay(timeInMs: Long, action: () -> Unit) {
        compositeDisposable.add(
            Observable.timer(timeInMs, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        action()
                    },
                    { throwable ->
                        Logger.error(throwable)
                    })
        )
    }
}
