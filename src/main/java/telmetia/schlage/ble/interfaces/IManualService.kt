package telmetia.schlage.ble.interfaces

import telmetia.schlage.ble.tools.CRC16

import io.reactivex.Observable
import io.reactivex.schedulers.Timed

import java.util.UUID

/**
 * Interface for reading and writing characteristics
 */
interface IManualService {
    /**
     * Read value of a UUID
     */
    fun read(uuid: UUID, callback: ReadCallback)

    /**
     * Callback for read operation
     */
    interface ReadCallback {
        /**
         * Called when read was successful
         */
        fun onReadSuccess(value: ByteArray)
    }

    /**
     * Write to a UUID without the need to define a callback
     */
    fun write(uuid: UUID, data: ByteArray)

    /**
     * Write value to a UUID and receive response
     */
    fun write(uuid: UUID, data: ByteArray, callback: WriteResponseCallback)

    /**
     * Callback for write operation
     */
    interface WriteResponseCallback {
        /**
         * Called with the write response
         */
        fun onWriteResponse(writeResponse: ByteArray?)
    }

    /**
     * Setup and enable indications for a Bluetooth characteristic
     * @param characteristic UUID to enable indications upon
     */
    fun setupCustomIndication(characteristic: UUID): Observable<Timed<ByteArray>>

    /**
     * Setup and enable notifications for a Bluetooth characteristic
     * @param characteristic UUID to enable notifications upon
     */
    fun setupCustomNotification(characteristic: UUID): Observable<Timed<ByteArray>>

    /**
     * Segment and send data to the lock
     */
    fun sendSegmentedRxData(message: ByteArray, crc: ByteArray = CRC16.crc(message))
}
