/*
 * Passes raw characteristic writes, reads and notification or indication subscriptions straight
 * through to the wrapped BLECore, and sends a long message with its CRC through an RxDataService.
 */
package telmetia.schlage.ble.schlage

import telmetia.schlage.ble.interfaces.IManualService
import telmetia.schlage.ble.services.RxDataService
import io.reactivex.Observable
import io.reactivex.schedulers.Timed
import java.util.UUID

class ManualService(private val mBase: BLECore): IManualService {

    override fun write(uuid: UUID, data: ByteArray) {
        mBase.writeMessage(uuid, data)
    }

    override fun write(uuid: UUID, data: ByteArray, callback: IManualService.WriteResponseCallback) {
        mBase.writeMessage(uuid, data, callback)
    }

    override fun read(uuid: UUID, callback: IManualService.ReadCallback) {
        mBase.read(uuid, callback)
    }

    override fun setupCustomNotification(characteristic: UUID): Observable<Timed<ByteArray>> {
        // The !! turns a null observable from the core into a NullPointerException here instead of
        // handing null to the caller.
        return mBase.getNotificationObservable(characteristic)!!
    }

    override fun setupCustomIndication(characteristic: UUID): Observable<Timed<ByteArray>> {
        return mBase.getIndicationObservable(characteristic)!!
    }

    override fun sendSegmentedRxData(message: ByteArray, crc: ByteArray) {
        // A fresh RxDataService is built for every call, so no segmenting state is carried between
        // messages.
        val rxDataService = RxDataService(mBase)
        rxDataService.sendRxDataAndCrc(message, crc)
    }
}
