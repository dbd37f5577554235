/*
 * Groups the listener interfaces through which BLE lock operations report progress: connection,
 * authentication, writes, notifications, command results, database transfers, device scans and
 * task status. Nearly every method has an empty default body, so implementers override only the
 * events they need. Only onDeviceFound and the sessionId property have no default and must be
 * implemented. Most events carry a TaskStatus value naming the step reached.
 */
package telmetia.schlage.ble.interfaces

import telmetia.schlage.ble.enums.BluetoothState
import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.model.SimpleLock

import java.util.UUID

/**
 * Callback interfaces
 */
interface Callbacks {
    interface BleConnectionListener {
        fun onConnecting(status: TaskStatus) {}
        fun onConnected(status: TaskStatus) {}
        fun onConnectionChanged(status: String) {}
        fun onConnectionRetry(retryCount: Int) {}
        fun onConnectionFailed(status: TaskStatus) {}
        fun onBleError(state: BluetoothState) {}
        fun onScanTimeout(status: TaskStatus) {}
        fun onDisconnected() {}
    }

    interface AuthenticationListener {
        fun onAuthenticationStart(status: TaskStatus) {}
        fun onAuthenticationSuccess(status: TaskStatus) {}
        fun onAuthenticationFailure(status: TaskStatus) {}
        fun onUserNotAuthorizedError(status: TaskStatus) {}
    }

    interface BleWriteListener {
        /**
         * A failure carries the throwable plus the destination UUID, its name and the message
         * bytes, so the failed write can be identified.
         */
        fun onMessageWriteFailure(throwable: Throwable, dest: UUID, destName: String, message: ByteArray) {}
        fun onMessageWriteSuccess(dest: UUID, destName: String, message: ByteArray) {}
    }

    interface BleNotificationListener {
        fun onTxLengthIndication(message: ByteArray) {}
        fun onTxDataNotification(message: ByteArray) {}
        fun onTxCrcIndication(message: ByteArray) {}
        fun onRxAckNakIndication(message: ByteArray) {}
    }

    interface CommandResponseListener {
        fun onEngageStart(status: TaskStatus) {}
        fun onUnlockSuccess(status: TaskStatus) {}
        fun onResetStart(status: TaskStatus) {}
        fun onResetSuccess() {}
        fun onCommandFailure(status: TaskStatus) {}
        fun onCommandTimeout(retryCount: Int) {}
    }

    interface DatabaseTransferListener {
        fun onStartingUpdate(status: TaskStatus) {}
        fun onVerifyingDatabase(status: TaskStatus) {}
        fun onDatabaseTransferSuccess(status: TaskStatus) {}
        fun onDatabaseTransferFailure(status: TaskStatus) {}
    }

    interface ScanAllListener {
        fun onDeviceFound(device : SimpleLock)
    }

    interface TaskStatusListener {
        /**
         * This is the only state a task listener must hold; bleSession reads and writes it
         * directly.
         */
        var sessionId : String?
        var bleSession: String?
            get() {
                return sessionId
            }
            set(session: String?) {
                sessionId = session
            }
        /**
         * The session id defaults to bleSession, and so to sessionId, read from the listener when
         * the call is made; callers may pass a different one.
         */
        fun onTaskStatusUpdated(status: TaskStatus, sessionId: String? = this.bleSession) {}
    }
}
