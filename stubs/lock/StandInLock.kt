// Stand-in for a Schlage BLE lock within radio range, as the phone's Bluetooth stack shows it through
// RxAndroidBle's RxBleClient (com.polidea.rxandroidble2, the real library). Set it on
// SchlageController.bleClient. It does what the scan job and the first steps of the lock sequences need:
// it advertises its identity (manufacturer data under company id 315, its serial number as service data
// under 0000180a), accepts one connection, serves notifications and indications, sends a fresh challenge
// when TxData notifications are enabled, reassembles what is written on RxLength/RxData/RxCrc, checks it
// against its own CRC-16 and acknowledges on RxAck (1 good, 0 bad). The first good message after
// connecting answers the challenge (the lock replies with its extended serial number, 8 zero bytes and
// the serial); later good messages are commands, answered with 00 00. A write on the general
// service's GetConfigs is answered with the lock's configuration. It cannot check the access hub's
// cryptography, so any well-formed message is taken as valid. Reads return the last value written.
// Everything else of the RxBleClient API throws UnsupportedOperationException.
package lock

import android.bluetooth.BluetoothDevice
import android.os.ParcelUuid
import android.util.SparseArray
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.RxBleScanResult
import com.polidea.rxandroidble2.Timeout
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException
import com.polidea.rxandroidble2.internal.ScanResultInterface
import com.polidea.rxandroidble2.scan.BackgroundScanner
import com.polidea.rxandroidble2.scan.IsConnectable
import com.polidea.rxandroidble2.scan.ScanCallbackType
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanRecord
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.security.SecureRandom
import java.util.UUID

/**
 * [serialNumber], [name], [macAddress], [model] (two bytes), [lockStatus] and [securityRevision] are
 * the lock's identity. Its answers are sent on [answers], by default the main thread, where Android
 * delivers Bluetooth callbacks to the app.
 */
class StandInLock(
    val serialNumber: ByteArray,
    val name: String = "Schlage Control",
    val macAddress: String = "D0:CF:5E:00:00:01",
    private val model: ByteArray = byteArrayOf(0x00, 0x11),
    private val lockStatus: Byte = 0x02,
    private val securityRevision: Byte = 0x03,
    private val answers: Scheduler = AndroidSchedulers.mainThread()
) : RxBleClient() {

    /** True while a scan of the phone is running. */
    var isScanning = false
        private set

    /** What the lock answers to a command (engage, reset): 00 00 when done; anything else when it cannot. */
    var commandReply = byteArrayOf(0x00, 0x00)

    /** Messages received whole, with a matching CRC, in the order received. */
    val messages = mutableListOf<ByteArray>()

    private val device = Device()
    private var connection: Connection? = null

    // RxBleClient: the phone's radio, with this one lock in range.

    /** The phone's Bluetooth as RxBleClient reports it: READY, or e.g. BLUETOOTH_NOT_ENABLED when switched off. */
    var radioState = State.READY

    override fun getState() = radioState

    override fun observeStateChanges(): Observable<State> = Observable.never()

    override fun scanBleDevices(scanSettings: ScanSettings, vararg scanFilters: ScanFilter): Observable<ScanResult> {
        val advertisement = Advertisement()
        val matches = scanFilters.isEmpty() || scanFilters.any { it.matches(advertisement) }
        return (if (matches) Observable.just(advertisement.toScanResult()) else Observable.empty())
            .concatWith(Observable.never())
            .doOnSubscribe { isScanning = true }
            .doOnDispose { isScanning = false }
    }

    override fun getBleDevice(macAddress: String): RxBleDevice =
        if (macAddress == this.macAddress) device else throw IllegalArgumentException("No device $macAddress in range")

    override fun getBondedDevices(): Set<RxBleDevice> = emptySet()
    override fun getConnectedPeripherals(): Set<RxBleDevice> = if (connection != null) setOf(device) else emptySet()
    override fun isScanRuntimePermissionGranted() = true
    override fun isConnectRuntimePermissionGranted() = true
    override fun getRecommendedScanRuntimePermissions(): Array<String> = emptyArray()
    override fun getRecommendedConnectRuntimePermissions(): Array<String> = emptyArray()
    override fun getBackgroundScanner(): BackgroundScanner = refuse("background scans")

    @Deprecated("RxBleClient's legacy scan")
    override fun scanBleDevices(vararg filterServiceUUIDs: UUID): Observable<RxBleScanResult> = refuse("legacy scans")

    // What the lock advertises.

    private inner class Advertisement : ScanResultInterface, ScanRecord {
        // Version 1 of the advertisement block: model (2 bytes), lock status, security revision.
        private val specs = byteArrayOf(0x01) + model + byteArrayOf(lockStatus, securityRevision)

        fun toScanResult() = ScanResult(device, RSSI, System.nanoTime(), ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, this, IsConnectable.CONNECTABLE)

        override fun getAddress() = macAddress
        override fun getDeviceName() = name
        override fun getRssi() = RSSI
        override fun getScanRecord(): ScanRecord = this
        override fun getTimestampNanos() = System.nanoTime()
        override fun getScanCallbackType() = ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES

        override fun getAdvertiseFlags() = 0x06
        override fun getServiceUuids(): List<ParcelUuid> = emptyList()
        override fun getServiceSolicitationUuids(): List<ParcelUuid> = emptyList()
        override fun getManufacturerSpecificData() = SparseArray<ByteArray>().apply { put(COMPANY_ID, specs) }
        override fun getManufacturerSpecificData(manufacturerId: Int) = if (manufacturerId == COMPANY_ID) specs else null
        override fun getServiceData(): Map<ParcelUuid, ByteArray> = mapOf(SERIAL_SERVICE to serialNumber)
        override fun getServiceData(serviceDataUuid: ParcelUuid) = if (serviceDataUuid == SERIAL_SERVICE) serialNumber else null
        override fun getTxPowerLevel() = Int.MIN_VALUE

        // The raw advertisement: length-type-value structures for flags, manufacturer data (company id
        // little endian), 16-bit service data and the complete local name.
        override fun getBytes(): ByteArray {
            fun structure(type: Int, value: ByteArray) = byteArrayOf((value.size + 1).toByte(), type.toByte()) + value
            return structure(0x01, byteArrayOf(getAdvertiseFlags().toByte())) +
                structure(0xFF, byteArrayOf(COMPANY_ID.toByte(), (COMPANY_ID shr 8).toByte()) + specs) +
                structure(0x16, byteArrayOf(0x0a, 0x18) + serialNumber) +
                structure(0x09, name.toByteArray())
        }
    }

    // The lock as a device to connect to.

    private inner class Device : RxBleDevice {
        private val states = PublishSubject.create<RxBleConnectionState>()
        private var state = RxBleConnectionState.DISCONNECTED

        private fun moveTo(newState: RxBleConnectionState) {
            state = newState
            states.onNext(newState)
        }

        // Like the real device, only changes are emitted, not the state at subscription.
        override fun observeConnectionStateChanges(): Observable<RxBleConnectionState> = states
        override fun getConnectionState() = state
        override fun getName() = this@StandInLock.name
        override fun getMacAddress() = this@StandInLock.macAddress
        override fun getBluetoothDevice(): BluetoothDevice = refuse("BluetoothDevice")
        override fun establishConnection(autoConnect: Boolean) = establishConnection(autoConnect, Timeout(30, java.util.concurrent.TimeUnit.SECONDS))

        override fun establishConnection(autoConnect: Boolean, operationTimeout: Timeout): Observable<RxBleConnection> =
            Observable.create { emitter ->
                if (connection != null) {
                    emitter.onError(BleAlreadyConnectedException(macAddress))
                    return@create
                }
                moveTo(RxBleConnectionState.CONNECTING)
                val newConnection = Connection()
                connection = newConnection
                emitter.setCancellable {
                    moveTo(RxBleConnectionState.DISCONNECTING)
                    connection = null
                    moveTo(RxBleConnectionState.DISCONNECTED)
                }
                moveTo(RxBleConnectionState.CONNECTED)
                emitter.onNext(newConnection)
            }
    }

    // One connection: the lock's GATT server and its side of the message protocol.

    private inner class Connection : RxBleConnection by unsupported() {
        private val values = mutableMapOf<UUID, ByteArray>()
        private val channels = mutableMapOf<UUID, PublishSubject<ByteArray>>()
        private var authenticated = false
        private var expectedLength = 0
        private var received = ByteArrayOutputStream()

        override fun setupNotification(characteristicUuid: UUID, setupMode: NotificationSetupMode) = enable(characteristicUuid)
        override fun setupIndication(characteristicUuid: UUID, setupMode: NotificationSetupMode) = enable(characteristicUuid)

        override fun readCharacteristic(characteristicUuid: UUID): Single<ByteArray> =
            Single.fromCallable { values[characteristicUuid] ?: ByteArray(0) }

        override fun writeCharacteristic(characteristicUuid: UUID, data: ByteArray): Single<ByteArray> =
            Single.fromCallable {
                values[characteristicUuid] = data
                received(characteristicUuid, data)
                data
            }

        private fun enable(uuid: UUID): Observable<Observable<ByteArray>> =
            Observable.fromCallable<Observable<ByteArray>> {
                // Enabling TxData notifications opens the exchange: the lock sends a challenge.
                if (uuid == TX_DATA) answer { send(ByteArray(CHALLENGE_LENGTH).also { SecureRandom().nextBytes(it) }) }
                channels.getOrPut(uuid) { PublishSubject.create() }
            }.concatWith(Observable.never())

        private fun received(uuid: UUID, data: ByteArray) {
            when (uuid) {
                RX_LENGTH -> {
                    expectedLength = data.fold(0) { length, byte -> (length shl 8) or (byte.toInt() and 0xFF) }
                    received = ByteArrayOutputStream()
                }
                // A message longer than one packet comes in packets led by a sequence byte.
                RX_DATA -> if (expectedLength > PACKET_SIZE) received.write(data, 1, data.size - 1) else received.write(data)
                // A general-service request once authenticated (the phone asks for the lock's
                // configuration): the lock answers with its configuration on TxData.
                GET_CONFIGS -> if (authenticated) answer { send(byteArrayOf(0x40) + model + byteArrayOf(lockStatus, securityRevision)) }
                RX_CRC -> {
                    val message = received.toByteArray()
                    val good = message.size == expectedLength && data.contentEquals(crc16(message))
                    answer {
                        notify(RX_ACK, byteArrayOf(if (good) 1 else 0))
                        if (good) {
                            messages.add(message)
                            if (authenticated) {
                                send(commandReply)
                            } else {
                                authenticated = true
                                send(ByteArray(8) + serialNumber)
                            }
                        }
                    }
                }
            }
        }

        // A message from the lock: its length, the data, then its CRC.
        private fun send(message: ByteArray) {
            notify(TX_LENGTH, byteArrayOf((message.size shr 8).toByte(), message.size.toByte()))
            notify(TX_DATA, message)
            notify(TX_CRC, crc16(message))
        }

        private fun notify(uuid: UUID, value: ByteArray) {
            if (connection === this) channels[uuid]?.onNext(value)
        }

        private fun answer(action: () -> Unit) {
            answers.scheduleDirect { action() }
        }
    }

    companion object {
        private const val COMPANY_ID = 315
        private const val RSSI = -60
        private const val PACKET_SIZE = 20
        private const val CHALLENGE_LENGTH = 16
        private val SERIAL_SERVICE = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb")
        private val RX_LENGTH = UUID.fromString("52052c11-e701-4782-99f5-8ce88dbb1501")
        private val RX_DATA = UUID.fromString("52052c11-e701-4782-99f5-8ce88dbb1502")
        private val RX_CRC = UUID.fromString("52052c11-e701-4782-99f5-8ce88dbb1503")
        private val RX_ACK = UUID.fromString("52052c11-e701-4782-99f5-8ce88dbb1504")
        private val TX_LENGTH = UUID.fromString("52052c11-e701-4782-99f5-8ce88dbb1505")
        private val TX_DATA = UUID.fromString("52052c11-e701-4782-99f5-8ce88dbb1506")
        private val TX_CRC = UUID.fromString("52052c11-e701-4782-99f5-8ce88dbb1507")
        private val GET_CONFIGS = UUID.fromString("52052c11-e701-4782-99f7-8ce88dbb1502")

        /** The lock's CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF), high byte first. */
        private fun crc16(data: ByteArray): ByteArray {
            var crc = 0xFFFF
            for (byte in data) {
                crc = crc xor ((byte.toInt() and 0xFF) shl 8)
                repeat(8) { crc = (if ((crc and 0x8000) != 0) (crc shl 1) xor 0x1021 else crc shl 1) and 0xFFFF }
            }
            return byteArrayOf((crc shr 8).toByte(), crc.toByte())
        }

        private fun refuse(what: String): Nothing = throw UnsupportedOperationException("The stand-in lock does not offer $what")

        // An implementation of interface T whose every method is refused.
        private inline fun <reified T> unsupported(): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> refuse(method.name) } as T
    }
}
