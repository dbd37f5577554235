/*
 * Sets up the BLE client and device info for one lock and drives it through a queue of tasks. A
 * named sequence or a custom task list is turned into Task objects and the queue is refilled. Only
 * the head is started here; later tasks are reached through the running task, as AuthenticateTask
 * does with startNextTask. Listener setters store callbacks in fields that the tasks read, and
 * they return this so they can be chained before a sequence starts. Connection and authentication
 * state come from deviceInfo, which the tasks update.
 */
package telmetia.schlage.ble.schlage

import telmetia.schlage.ble.enums.TelmetiaSequence
import telmetia.schlage.ble.enums.TelmetiaTask
import telmetia.schlage.ble.exceptions.HbSchlageException
import telmetia.schlage.ble.interfaces.Callbacks
import telmetia.schlage.ble.interfaces.IDeviceInformation
import telmetia.schlage.ble.interfaces.IManualService
import telmetia.schlage.ble.model.DeviceInfo
import telmetia.schlage.ble.model.RestClientData
import telmetia.schlage.ble.model.SchlageLock
import telmetia.schlage.ble.schlage.tasks.AuthenticateTask
import telmetia.schlage.ble.schlage.tasks.ConnectTask
import telmetia.schlage.ble.schlage.tasks.DatabaseTransferTask
import telmetia.schlage.ble.schlage.tasks.DatabaseTransferUpdateTask
import telmetia.schlage.ble.schlage.tasks.EngageTask
import telmetia.schlage.ble.schlage.tasks.LockConfigTask
import telmetia.schlage.ble.schlage.tasks.ScanAllTask
import telmetia.schlage.ble.schlage.tasks.base.Task
import telmetia.schlage.ble.tools.Logger
import android.content.Context
import com.telmetia.accesssdk.models.AlPayload
import com.polidea.rxandroidble2.RxBleClient

/**
 * A null schlageLock gives a default DeviceInfo. alPayload defaults to null and is not read
 * anywhere in this class.
 */
class SchlageController constructor(context: Context, val schlageLock: SchlageLock?, val restClientData: RestClientData, val alPayload: AlPayload? = null): BLECore(), IDeviceInformation {
    /**
     * Built once on first access and then reused; every call on it is forwarded to this
     * controller's BLECore methods.
     */
    val manualService: IManualService by lazy { ManualService(this) }

    init {
        // bleClient and deviceInfo are assigned here, so they are ready before any task can be
        // queued or started.
        bleClient = RxBleClient.create(context)
        deviceInfo = if (schlageLock != null) DeviceInfo(schlageLock) else DeviceInfo()
    }

    fun clearTasks() {
        // The head is peeked before clearing because it is the running task; once the queue is
        // cleared it could no longer be reached to stop it.
        val currentTask: Task? = taskQueue.peek()
        taskQueue.clear()

        currentTask?.forceStop()
        // Connection state is reset only after the running task has been stopped.
        cleanup()
    }

    /** Sequence for the controller to run. **/
    fun startSequence(sequence: TelmetiaSequence) {
        // Custom has no fixed task list, so it is rejected here; a custom list must be passed as a
        // task list instead.
        if (sequence == TelmetiaSequence.Custom)
            throw HbSchlageException("Use the function 'addTasksToQueue(List<TelmetiaTask>)' if you wish to add a" +
                    " Custom sequence to the queue")
        startTasks(sequence.tasks)
    }

    /** Custom sequence to the controller. **/
    fun startTasks(taskList: List<TelmetiaTask>) {
        // The running task is stopped before the queue is replaced. Unlike clearTasks, this does
        // not call cleanup, so the existing connection state is left for the new tasks.
        val currentTask: Task? = taskQueue.peek()
        taskQueue.clear()
        currentTask?.forceStop()
        // Tasks are queued in list order. For example, [Connect, Authenticate, Engage] gives
        // ConnectTask, AuthenticateTask and EngageTask, with ConnectTask at the head and started
        // first. Values without a branch add nothing.
        taskList.forEach { task ->
            when(task) {
                TelmetiaTask.Connect -> taskQueue.add(ConnectTask(this))
                TelmetiaTask.Authenticate -> taskQueue.add(AuthenticateTask(this))
                TelmetiaTask.Engage -> taskQueue.add(EngageTask(this))
                TelmetiaTask.GetConfig -> taskQueue.add(LockConfigTask(this))
                TelmetiaTask.DatabaseTransfer -> taskQueue.add(DatabaseTransferTask(this))
                TelmetiaTask.DatabaseTransferUpdate -> taskQueue.add(DatabaseTransferUpdateTask(this))
                TelmetiaTask.Audits -> TODO("Audit Task not implemented")
                TelmetiaTask.ScanAll -> taskQueue.add(ScanAllTask(this))
                else -> {}
            }
        }

        (taskQueue.peek() as Task).start()
    }

    /** Returns true when connected, otherwise false. **/
    override val isConnected: Boolean get() {
        // Read live from deviceInfo, so it reflects whatever the tasks last set.
        return deviceInfo.isConnected
    }

    /**
     * Read from its own deviceInfo flag rather than derived from isConnected.
     */
    override val isDisconnected: Boolean get() {
        return deviceInfo.isDisconnected
    }

    /** Returns true when authenticated, otherwise false. **/
    override val isAuthenticated: Boolean get() {
        return deviceInfo.isAuthenticated
    }

    /** Enables or disables debug logging. **/
    fun setDebug(canDebug: Boolean) {
        // Logger is called directly rather than through this controller, so the debug setting is
        // not limited to this controller.
        Logger.setDebug(canDebug)
    }

    /** Receive updates of current or successful TaskStatus **/
    fun setTaskStatusListener(taskListener: Callbacks.TaskStatusListener): SchlageController {
        // Each setter replaces any earlier listener of the same kind; only one listener per kind
        // is held.
        taskStatusCallback = taskListener
        return this
    }

    /** Receive updates of the current state of your connection. **/
    fun setConnectionListener(connectionListener: Callbacks.BleConnectionListener): SchlageController {
        connectionCallback = connectionListener
        return this
    }

    /** Action results and status of authentication. **/
    fun setAuthenticationListener(authenticationListener: Callbacks.AuthenticationListener): SchlageController {
        authenticationCallback = authenticationListener
        return this
    }

    /** Action results and status of command executed. **/
    fun setCommandListener(commandListener: Callbacks.CommandResponseListener): SchlageController {
        commandResponseCallback = commandListener
        return this
    }

    /** Receive BLE notifications. **/
    fun setNotificationListener(notificationListener: Callbacks.BleNotificationListener): SchlageController {
        notificationCallback = notificationListener
        return this
    }

    /** Updates from database transfers. **/
    fun setDatabaseListener(databaseListener: Callbacks.DatabaseTransferListener): SchlageController {
        databaseTransferCallback = databaseListener
        return this
    }

    /** Receive results of BLE writes. **/
    fun setWriteListener(writeListener: Callbacks.BleWriteListener): SchlageController {
        writeCallback = writeListener
        return this
    }

    /** Lock results of scan found. **/
    fun setScanAllListener(scanListener: Callbacks.ScanAllListener): SchlageController {
        scanAllCallback = scanListener
        return this
    }
}
