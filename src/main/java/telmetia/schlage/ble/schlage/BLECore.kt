/*
 * Manages a Bluetooth LE link to one lock through RxAndroidBle: it scans for advertisements with a
 * given manufacturer id, picks the one whose service-data serial matches deviceInfo, and opens a
 * shared connection that ends when disconnectTriggerSubject completes. Incoming notifications and
 * indications go through handleResponse into observable properties, whose delegates pass each
 * value to the listener callbacks and to the task at the head of taskQueue. Outgoing writes go
 * through write, which reports to writeCallback and feeds successful RxCrc writes back into rxCrc.
 * bleClient and deviceInfo must be assigned first, and a connection must exist before read, write
 * or setupDeviceNotifications have any effect.
 */
package telmetia.schlage.ble.schlage

import telmetia.schlage.ble.enums.BluetoothState
import telmetia.schlage.ble.enums.ModelType
import telmetia.schlage.ble.enums.TaskStatus
import telmetia.schlage.ble.exceptions.HbSchlageException
import telmetia.schlage.ble.extension.toHexString
import telmetia.schlage.ble.interfaces.Callbacks
import telmetia.schlage.ble.interfaces.IManualService
import telmetia.schlage.ble.model.DeviceInfo
import telmetia.schlage.ble.model.SimpleLock
import telmetia.schlage.ble.schlage.tasks.base.Task
import telmetia.schlage.ble.services.ByteService
import telmetia.schlage.ble.services.Services
import telmetia.schlage.ble.tools.Logger
import com.jakewharton.rx.ReplayingShare
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.Timed
import io.reactivex.subjects.PublishSubject
import java.io.ByteArrayOutputStream
import java.util.Arrays
import java.util.Locale
import java.util.UUID
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

/**
 * Tasks are reached only through taskQueue.peek(), which leaves the task in the queue, so the same
 * head task gets every event until something removes it; with an empty queue peek returns null and
 * events reach only the callbacks.
 */
abstract class BLECore{

    /**
     * Connected and Disconnected are assigned in onConnectionStateChange.
     */
    enum class DeviceState {
        Disconnected, Connected, Authenticated
    }

    /**
     * Delegates.observable fires on every assignment, so setting the same state twice notifies the
     * head task twice.
     */
    var deviceState: DeviceState by Delegates.observable(DeviceState.Disconnected, { _, oldState, newState ->
        println("$oldState -> $newState")
        taskQueue.peek()?.handleDeviceState(newState)
    })

    /**
     * The session id is pushed onto taskStatusCallback on each assignment; with no listener set it
     * is only kept here.
     */
    var bleSessionId : String? by Delegates.observable(null, {
        property, oldValue, newValue -> taskStatusCallback?.bleSession = newValue
    })

    /**
     * Null assignments are stored but not passed on; searchAllDevices assigns once per scan
     * result, so one lock that advertises repeatedly reaches the head task repeatedly.
     */
    var deviceFound: SimpleLock? by Delegates.observable(null, { _, _, newValue ->
        if (newValue != null) {
            taskQueue.peek()?.handleDeviceFound(newValue)
        }
    })

    /**
     * Assigned only after a write to the RxCrc characteristic succeeds, so tasks learn of a CRC
     * the lock has accepted; the one-byte initial value is never delivered because the observer
     * runs only on assignment.
     */
    var rxCrc: ByteArray by Delegates.observable(byteArrayOf(0), { _, _, newValue ->
        taskQueue.peek()?.handleRxCrc(newValue)
    })

    /**
     * Fed by the RxAck indication; the notification listener is told before the head task.
     */
    var rxAck: ByteArray by Delegates.observable(byteArrayOf(), { _, _, newValue ->
        notificationCallback?.onRxAckNakIndication(newValue)
        taskQueue.peek()?.handleRxAck(newValue)
    })

    /**
     * While txDataCollector is non-null each TxData notification is appended to it, so a
     * multi-packet response builds up until the TxCrc indication arrives.
     */
    var txData: ByteArray by Delegates.observable(byteArrayOf(), { _, _, newValue ->
        notificationCallback?.onTxDataNotification(newValue)
        txDataCollector?.write(newValue)
        taskQueue.peek()?.handleTxData(newValue)
    })

    /**
     * The TxAck write of one byte goes out first, then listeners and the head task are told; a
     * pending manual write is then answered with the collected bytes (null if no collector was
     * set) and both slots are cleared so the next manual write starts empty.
     */
    var txCrc: ByteArray by Delegates.observable(byteArrayOf(), { _, _, newValue ->
        // Acknowledge Indication
        val uuid = Services.Data.TxAck
        writeMessage(uuid, byteArrayOf(1))

        notificationCallback?.onTxCrcIndication(newValue)
        taskQueue.peek()?.handleTxCrc(newValue)

        // For Manual Writes
        manualWriteCallback?.let {
            it.onWriteResponse(txDataCollector?.toByteArray())
            txDataCollector = null
            manualWriteCallback = null
        }
    })

    /**
     * Only the notification listener gets TxLength; tasks are not told.
     */
    var txLength: ByteArray by Delegates.observable(byteArrayOf(0), { _, _, newValue ->
        notificationCallback?.onTxLengthIndication(newValue)
    })

    /**
     * lateinit: scanning, read and write touch it, so using them before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deviceInfo: DeviceInfo

    /**
     * The observer runs only when the whole queue object is replaced, not when tasks are added;
     * which task peek returns depends on the queue's priority ordering of Task.
     */
    var taskQueue: PriorityBlockingQueue<Task> by Delegates.observable(PriorityBlockingQueue<Task>()) {
        _, _, newValue -> Logger.debug("New Task: "+newValue.javaClass.simpleName)
    }

    /* ------------------------------------------------------------------------------------------------------ */
    /*                                                Member Variables                                        */
    /* ------------------------------------------------------------------------------------------------------ */

    lateinit var bleClient: RxBleClient
    /**
     * Null until the first matching scan result; cleared by cleanup and by a DISCONNECTED state
     * change so the next scan picks a device again.
     */
    private var rxDevice: RxBleDevice? = null
    /**
     * Null until setupDeviceConnection runs; read, write and the notification helpers do nothing
     * or return null while it is null.
     */
    private var mConnectionObservable: Observable<RxBleConnection>? = null
    internal var scanAllCallback: Callbacks.ScanAllListener? = null
    internal var commandResponseCallback: Callbacks.CommandResponseListener? = null
    internal var databaseTransferCallback: Callbacks.DatabaseTransferListener? = null
    internal var connectionCallback: Callbacks.BleConnectionListener? = null
    internal var authenticationCallback: Callbacks.AuthenticationListener? = null
    internal var notificationCallback: Callbacks.BleNotificationListener? = null
    internal var writeCallback: Callbacks.BleWriteListener? = null
    internal var taskStatusCallback: Callbacks.TaskStatusListener? = null
    /**
     * One slot: a second manual write before TxCrc arrives replaces the earlier callback, which is
     * then never answered.
     */
    private var manualWriteCallback: IManualService.WriteResponseCallback? = null
    var txDataCollector: ByteArrayOutputStream? = null

    /**
     * clear() disposes everything held but leaves the container usable, so later subscriptions can
     * still be added.
     */
    private var compositeDisposable = CompositeDisposable()
    /**
     * Kept apart from compositeDisposable so writeMessageAuth can tell whether the RxAck
     * indication is still live.
     */
    private var rxAckDisposable: Disposable? = null
    /**
     * A completed PublishSubject cannot emit again, which is why each scan entry point recreates
     * it after cleanup or a disconnect has completed it.
     */
    private var disconnectTriggerSubject = PublishSubject.create<Void>()

    /* ------------------------------------------------------------------------------------------------------ */
    /*                                                  Companion                                             */
    /* ------------------------------------------------------------------------------------------------------ */
    companion object {
        val TAG = BLECore::class.java.simpleName
    }

    /* ------------------------------------------------------------------------------------------------------ */
    /*                                                  Device                                                */
    /* ------------------------------------------------------------------------------------------------------ */
    private fun getScanObservable(): Observable<ScanResult> {
        val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()

        // The one-byte mask is zero, so the data byte is not compared and any advertisement
        // carrying manufacturer id 315 passes the filter.
        val filter = ScanFilter.Builder()
                .setManufacturerData(315, byteArrayOf(0), byteArrayOf(0))
                .build()

        // Scanning runs on the io scheduler and results are delivered on the Android main thread,
        // where the callbacks below run.
        return this.bleClient.scanBleDevices(settings, filter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Scans without a timeout until an advertisement's service data equals the stored serial
     * number, then stops scanning and starts watching connection state and connecting.
     */
    fun searchAndConnectToDevice(){
        // Did the phone state change?
        if (this.bleClient.state != RxBleClient.State.READY) {
            // valueOf needs a BluetoothState constant named like each RxBleClient.State value; a
            // missing name throws IllegalArgumentException.
            this.connectionCallback?.onBleError(BluetoothState.valueOf(this.bleClient.state.name))
            return
        }

        if (disconnectTriggerSubject.hasComplete()){
            disconnectTriggerSubject = PublishSubject.create()
        }

        // Disposes earlier scans and connection subscriptions so only one search runs.
        compositeDisposable.clear()

        compositeDisposable.add(getScanObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {  scanResult ->
                    val scannedDeviceSerial = scanResult.scanRecord.getServiceData(Services.Telmetia.ManufacturerID)
                    // Arrays.equals compares contents; a result without service data yields null
                    // and never matches a non-null serial.
                    if (Arrays.equals(scannedDeviceSerial, deviceInfo.schlageLock.serialNumber)) {
                        // Only the first match fills deviceInfo and creates rxDevice; later
                        // matches reuse it.
                        if (rxDevice == null){
                            val macAddress = scanResult.bleDevice.macAddress
                            val deviceName = scanResult.bleDevice.name
                            deviceInfo.macAddress = macAddress
                            deviceInfo.name = deviceName
                            deviceInfo.setDeviceSpecs(scanResult.scanRecord.manufacturerSpecificData.valueAt(0))
                            rxDevice = bleClient.getBleDevice(macAddress)
                            connectionCallback?.onConnecting(TaskStatus.Connecting)
                            taskStatusCallback?.onTaskStatusUpdated(TaskStatus.Connecting)
                        }
                        // Disposes this scan subscription itself, stopping the scan before the
                        // connection subscriptions are added, so those are not cleared with it.
                        compositeDisposable.clear()

                        val rxDev = rxDevice

                        if (rxDev != null) {
                            // Monitor BLE Connection State
                            setupDeviceStateObserver(rxDev)

                            // Monitor BLE Connection Lifecycle
                            setupDeviceConnection(rxDev)
                        }
                    }
                }, {
                    // A scan error also tears down any connection state through cleanup.
                    cleanup()
                    Logger.error(it)
                    Logger.leaveBreadcrumb(it.message)
                }, {
                    // Completion reports a timeout only when no device was picked.
                    if (rxDevice == null) {
                        connectionCallback?.onScanTimeout(TaskStatus.SearchingFailure)
                    }
                }))
    }

    /* ------------------------------------------------------------------------------------------------------ */
    /*                                            Scan Utilities                                              */
    /* ------------------------------------------------------------------------------------------------------ */

    fun searchAllDevices() {
        // Did the phone state change?
        if (this.bleClient.state != RxBleClient.State.READY) {
            this.connectionCallback?.onBleError(BluetoothState.valueOf(this.bleClient.state.name))
            return
        }

        if (disconnectTriggerSubject.hasComplete()){
            disconnectTriggerSubject = PublishSubject.create()
        }

        // The scan stops after 15 seconds; completion is silent, and unlike
        // searchAndConnectToDevice existing subscriptions are not cleared first.
        compositeDisposable.add(getScanObservable()
                .takeUntil(Observable.timer(15000, TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { scanResult ->
                    val manufacturerData = scanResult.scanRecord.manufacturerSpecificData.valueAt(0)
                    val deviceName = scanResult.bleDevice.name ?: "No name"
                    // The serial is shown as hex text, or as a fallback message when the service
                    // data is absent.
                    val serialNumber = scanResult.scanRecord.getServiceData(Services.Telmetia.ManufacturerID)?.toHexString() ?: "Problem finding serial number"
                    // Reads bytes 1 and 2 of the first manufacturer data entry; a shorter array
                    // throws inside onNext, which RxJava routes to the error handler and which
                    // ends this scan.
                    val modelType = ModelType.getModelType(manufacturerData[1], manufacturerData[2])

                    deviceFound = SimpleLock(deviceName, serialNumber, modelType)
                }, {
                    Logger.error(it)
                    Logger.leaveBreadcrumb(it.message)
                }))
    }

    /* ------------------------------------------------------------------------------------------------------ */
    /*                                         Send/Receive Utilities                                         */
    /* ------------------------------------------------------------------------------------------------------ */

    fun read(uuid: UUID, callback: IManualService.ReadCallback) {
        // Silently does nothing when not connected; the callback is never invoked in that case or
        // on error.
        if (!deviceInfo.isConnected) return

        // take(1) uses the connection ReplayingShare replays to late subscribers, then completes
        // without closing the shared link.
        mConnectionObservable?.take(1)?.flatMapSingle { rxBleConnection -> rxBleConnection.readCharacteristic(uuid) }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    Logger.debug("Read message[${Services.getName(uuid)}]: ${ByteService.hexToFormattedString(it)}")
                    callback.onReadSuccess(it)
                }, {
                    Logger.error(it)
                })
    }

    /**
     * Both outcomes are reported on the main thread through writeCallback.
     */
    private fun write(uuid: UUID, data: ByteArray) {
        if (!deviceInfo.isConnected) return

        mConnectionObservable?.take(1)?.flatMapSingle { rxBleConnection ->
            rxBleConnection.writeCharacteristic(uuid, data)
        }?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                {
                    Logger.debug("write[${Services.getName(uuid)}] :: ${ByteService.hexToFormattedString(data)}")
                    writeCallback?.onMessageWriteSuccess(uuid, Services.getName(uuid), data)

                    // Feeding rxCrc only on success lets the head task react to a CRC the lock
                    // actually received.
                    if (uuid == Services.Data.RxCrc){
                        rxCrc = data
                    }
                }, {
                    Logger.debug(it.message)
                    // A failed write leaves any pending manual callback in place; it is answered
                    // only if a TxCrc indication still arrives.
                    writeCallback?.onMessageWriteFailure(it, uuid, Services.getName(uuid), data)
                }
        )
    }

    fun writeMessage(uuid: UUID, data: ByteArray) {
        write(uuid, data)
    }

    /**
     * The callback is stored before writing so the response collected from TxData can be handed
     * over when TxCrc arrives.
     */
    fun writeMessage(uuid: UUID, data: ByteArray, callback: IManualService.WriteResponseCallback) {
        manualWriteCallback = callback
        write(uuid, data)
    }

    fun writeMessageAuth(uuid: UUID, data: ByteArray) {
        // The RxAck indication is subscribed before writing unless a live subscription exists, so
        // an ack for this write can be received.
        if (rxAckDisposable?.isDisposed != false) {
            val rxAckDisp = this.setIndication(Services.Data.RxAck, Services.getName(Services.Data.RxAck))
            rxAckDisposable = rxAckDisp
            if (rxAckDisp != null) {
                compositeDisposable.add(rxAckDisp)
            }
        }
        write(uuid, data)
    }

    /* ------------------------------------------------------------------------------------------------------ */
    /*                                                  Disconnection                                         */
    /* ------------------------------------------------------------------------------------------------------ */

    fun cleanup(){
        // Completing the trigger ends the connection observable through takeUntil before the
        // remaining subscriptions are disposed; deviceState is not changed here and onDisconnected
        // is not called.
        disconnectTriggerSubject.onComplete()
        deviceInfo.isAuthenticated = false
        rxDevice = null
        connectionCallback?.onConnectionChanged(RxBleConnection.RxBleConnectionState.DISCONNECTED.toString())
        clearSubscriptions()
    }

    fun clearSubscriptions() {
        compositeDisposable.clear()
    }

    /* ------------------------------------------------------------------------------------------------------ */
    /*                                                  Connection                                            */
    /* ------------------------------------------------------------------------------------------------------ */

    fun getNotificationObservable(characteristic: UUID): Observable<Timed<ByteArray>>? {
        // The outer flatMap sets up the notification on each emitted connection, the second
        // flattens the inner Observable of byte arrays, and timestamp wraps each value in Timed;
        // returns null when there is no connection.
        return mConnectionObservable
                ?.doOnNext { _ -> Logger.info(String.format(Locale.getDefault(), "%s[%s] > Notification observer has started", Services.getName(characteristic), characteristic.toString()))}
                ?.doOnDispose { Logger.debug(String.format(Locale.getDefault(), "%s[%s] > Notification observer has stopped", Services.getName(characteristic), characteristic.toString())) }
                ?.flatMap { rxBleConnection -> rxBleConnection.setupNotification(characteristic, NotificationSetupMode.DEFAULT) }
                ?.flatMap { it }
                ?.timestamp()
                ?.observeOn(AndroidSchedulers.mainThread())
    }

    fun getIndicationObservable(characteristic: UUID): Observable<Timed<ByteArray>>? {
        return mConnectionObservable
                ?.doOnNext { _ -> Logger.info(String.format(Locale.getDefault(), "%s[%s] > Indication observer has started", Services.getName(characteristic), characteristic.toString())) }
                ?.doOnDispose { Logger.debug(String.format(Locale.getDefault(), "%s[%s] > Indication observer has stopped", Services.getName(characteristic), characteristic.toString())) }
                ?.flatMap { rxBleConnection ->
                    rxBleConnection.setupIndication(characteristic, NotificationSetupMode.DEFAULT)
                }?.flatMap { it }
                ?.timestamp()
                ?.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * autoConnect is false with a 7 second timeout; ReplayingShare shares one physical connection
     * among all subscribers and replays the latest one, and takeUntil ends it when the trigger
     * completes.
     */
    private fun setupDeviceConnection(rxBleDevice: RxBleDevice){
        val connectionObservable =
                rxBleDevice.establishConnection(false, com.polidea.rxandroidble2.Timeout(7, TimeUnit.SECONDS))
                        .takeUntil(disconnectTriggerSubject)
                        .compose(ReplayingShare.instance())
                        ?: throw HbSchlageException("Failed to connect with schlageLock device")
        mConnectionObservable = connectionObservable

        // This subscription keeps the shared connection open; onConnected can reach listeners both
        // from here and from the state observer.
        compositeDisposable.add(connectionObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    connectionCallback?.onConnected(TaskStatus.ConnectSuccess)
                }, { throwable ->
                    if (throwable is BleDisconnectedException) {
                        // A disconnect surfaces as BleDisconnectedException, so it is logged at
                        // debug rather than as an error.
                        Logger.debug(throwable)
                    } else {
                        Logger.error(throwable)
                    }
                }))
    }

    /**
     * Subscribes to RxAck, TxCrc and TxLength indications and the TxData notification; each helper
     * returns null without a connection, so calling this before setupDeviceConnection subscribes
     * nothing.
     */
    fun setupDeviceNotifications(){

        var disp = setIndication(Services.Data.RxAck, Services.getName(Services.Data.RxAck))
        // Storing the RxAck subscription lets writeMessageAuth skip subscribing again while it is
        // live.
        rxAckDisposable = disp

        if (disp != null) compositeDisposable.add(disp)

        disp = setIndication(Services.Data.TxCrc, Services.getName(Services.Data.TxCrc))

        if (disp != null) compositeDisposable.add(disp)

        disp = setNotification(Services.Data.TxData, Services.getName(Services.Data.TxData))

        if (disp != null) compositeDisposable.add(disp)

        disp = setIndication(Services.Data.TxLength, Services.getName(Services.Data.TxLength))

        if (disp != null) compositeDisposable.add(disp)
    }

    private fun setupDeviceStateObserver(rxBleDevice: RxBleDevice) {
        compositeDisposable.add(rxBleDevice.observeConnectionStateChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    onConnectionStateChange(it)
                }, {
                    Logger.error(it)
                }))
    }

    private fun onConnectionStateChange(newState: RxBleConnection.RxBleConnectionState) {
        // deviceInfo is updated before callbacks run, and deviceState is assigned last so the head
        // task sees the final state.
        deviceInfo.setConnectionState(newState)
        val stateUpdate = String.format(Locale.getDefault(),"New Connection State [%s]", newState.toString())

        when(newState) {
            RxBleConnection.RxBleConnectionState.CONNECTED -> {
                connectionCallback?.onConnected(TaskStatus.ConnectSuccess)
                deviceState = DeviceState.Connected
            }
            RxBleConnection.RxBleConnectionState.DISCONNECTED -> {
                // Same teardown as cleanup except that subscriptions are not cleared here;
                // completing the trigger still ends the connection observable.
                disconnectTriggerSubject.onComplete()
                deviceInfo.isAuthenticated = false
                rxDevice = null
                connectionCallback?.onDisconnected()
                deviceState = DeviceState.Disconnected
            }
            RxBleConnection.RxBleConnectionState.CONNECTING -> {
                Logger.debug("CONNECTING branch currently not necessary")
            }
            RxBleConnection.RxBleConnectionState.DISCONNECTING -> {
                Logger.debug("DISCONNECTING branch currently not necessary")
            }
        }

        // Sent for every state, including CONNECTING and DISCONNECTING.
        connectionCallback?.onConnectionChanged(newState.toString())

        Logger.debug(stateUpdate)
    }

    /* ------------------------------------------------------------------------------------------------------ */
    /*                                                Notification/Indication                                 */
    /* ------------------------------------------------------------------------------------------------------ */

    private fun setNotification(characteristic: UUID, name: String): Disposable? {
        return getNotificationObservable(characteristic)
                ?.subscribe( {
                    handleResponse(characteristic, it.value())
                }, {
                    Logger.error(String.format("Notification[%s]: %s", name, it.message))
                })
    }

    /**
     * Indication errors are only logged; the subscription then ends and must be set up again to
     * receive more values.
     */
    private fun setIndication(characteristic: UUID, name: String): Disposable? {
        return getIndicationObservable(characteristic)
                ?.subscribe({
                    handleResponse(characteristic, it.value())
                }, {
                    Logger.error(String.format("Indication[%s]: %s", name, it.message))
                })
    }

    /* ------------------------------------------------------------------------------------------------------ */
    /*                                                  Supporting                                            */
    /* ------------------------------------------------------------------------------------------------------ */
    private fun handleResponse(characteristic: UUID, message: ByteArray) {
        // Each branch assigns an observable property, so its delegate forwards the bytes;
        // characteristics not listed are logged and otherwise ignored.
        Logger.debug(String.format(Locale.getDefault(),"%s[%s] > %s", Services.getName(characteristic), characteristic.toString(), ByteService.hexToFormattedString(message)))
        // Handle the different returns
        if (characteristic == Services.Data.TxData) {
            txData = message
        } else if (characteristic == Services.Data.RxAck) {
            rxAck = message
        } else if (characteristic == Services.Data.TxCrc) {
            txCrc = message
        } else if (characteristic == Services.Data.TxLength) {
            txLength = message
        }
    }
}
