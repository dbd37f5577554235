/*
 * Holds what is known about one lock: model, lock status and security revision parsed from
 * advertisement bytes by setDeviceSpecs, a connection state kept by setConnectionState and read
 * through isConnected and isDisconnected, and the SchlageLock whose serial number gives the device
 * its identity. Both equals and hashCode read schlageLock, so an instance made with the
 * no-argument constructor must have it assigned before either is called.
 */
package telmetia.schlage.ble.model

import telmetia.schlage.ble.enums.LockStatus
import telmetia.schlage.ble.enums.ModelType
import telmetia.schlage.ble.enums.SecurityRevision
import telmetia.schlage.ble.services.ByteService
import telmetia.schlage.ble.tools.Logger
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Arrays

class DeviceInfo {
    var isAuthenticated = false
    var macAddress: String? = null
    var isActive = true
    var name: String? = "default"
    var lockStatus: LockStatus
    var securityRevision: SecurityRevision
    private var mConnectionState: RxBleConnectionState
    lateinit var schlageLock: SchlageLock

    /**
     * Set only by the SchlageLock constructor, and left unset if the write throws.
     */
    lateinit var extendedSerialNumber: ByteArray
    var modelType: ModelType?

    constructor() {
        modelType = ModelType.UNDEFINED
        lockStatus = LockStatus.UNDEFINED
        securityRevision = SecurityRevision.UNDEFINED
        mConnectionState = RxBleConnectionState.DISCONNECTED
    }

    /**
     * Delegates to the no-argument constructor first, so model, status and revision start as
     * UNDEFINED.
     */
    constructor(schlageLock: SchlageLock) : this() {
        this.mConnectionState = RxBleConnectionState.DISCONNECTED
        this.schlageLock = schlageLock
        val bOutput = ByteArrayOutputStream()
        try {
            // Extended serial number: eight zero bytes followed by the lock's serial number
            bOutput.write(byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00))
            bOutput.write(schlageLock.serialNumber)
            // For example, a 4-byte serial number gives a 12-byte result.
            extendedSerialNumber = bOutput.toByteArray()
        } catch (e: IOException) {
            Logger.error(e.message)
        }
    }

    /**
     * Both this and isDisconnected are false while the state is CONNECTING or DISCONNECTING.
     */
    val isConnected: Boolean
        get() = mConnectionState === RxBleConnectionState.CONNECTED

    val isDisconnected: Boolean
        get() = mConnectionState === RxBleConnectionState.DISCONNECTED

    /**
     * Byte 0 selects the layout: version 1 reads model from bytes 1–2, status from 3 and revision
     * from 4, so it needs at least 5 bytes. Version 2 reads the block protocol from byte 4 and, in
     * EngageMode only, status and revision from bytes 5–6, so it needs 7 bytes. Shorter arrays
     * throw an index exception.
     */
    fun setDeviceSpecs(specs: ByteArray) {
        if (specs[0].toInt() == 0x01) {
            modelType = ModelType.getModelType(specs[1], specs[2])
            lockStatus = LockStatus.getLockStatus(specs[3])
            securityRevision = SecurityRevision.getSecurityVersion(specs[4])
        } else if (specs[0].toInt() == 0x02) {
            modelType = ModelType.getModelType(specs[1], specs[2])
            // Read but not used
            val v2Info = specs[3]
            val v2Block = V2BlockProtocol.getProtocolFromValue(specs[4].toInt())
            when (v2Block) {
                V2BlockProtocol.EngageMode -> {
                    lockStatus = LockStatus.getLockStatus(specs[5])
                    securityRevision = SecurityRevision.getSecurityVersion(specs[6])
                }

                // Leaves lockStatus and securityRevision at their previous values.
                V2BlockProtocol.ResidentialMode -> {
                }

                // Reached for mode byte 0x00 and for any byte with no matching protocol.
                V2BlockProtocol.UNDEFINED -> {
                    Logger.error("Unsupported version of advertisement data")
                    Logger.error("Undefined V2 Blocking Protocol")
                }

                else -> {
                }
            }
        } else {
            Logger.error("Unsupported version of advertisement data")
        }
    }

    fun setConnectionState(state: RxBleConnectionState) {
        mConnectionState = state
    }

    override fun equals(other: Any?): Boolean {
        if (other is DeviceInfo) {
            // Compares array contents, so two separate arrays with the same bytes count as equal.
            if (Arrays.equals(other.schlageLock.serialNumber, this.schlageLock.serialNumber)) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Hashes the hex text of the same serial number that equals compares.
        return ByteService.hexToString(schlageLock.serialNumber).hashCode()
    }

    enum class V2BlockProtocol(val modeByte: Int) {
        EngageMode(0x01),
        ResidentialMode(0x02),
        UNDEFINED(0x00);

        companion object {
            /**
             * Linear scan over the values: 0x02 returns ResidentialMode and 0x05 falls through to
             * UNDEFINED.
             */
            fun getProtocolFromValue(value: Int): V2BlockProtocol {
                for (protocol in values()) {
                    if (value == protocol.modeByte) {
                        return protocol
                    }
                }
                return UNDEFINED
            }
        }
    }
}
