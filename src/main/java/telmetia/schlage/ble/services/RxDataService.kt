/*
 * Writes outgoing bytes to the RxData and RxCrc characteristics through the BLECore controller.
 * Messages of up to 20 bytes go out in one write, and longer ones are cut into sequence-numbered
 * packets. sendRxDataAndCrc writes the data first and the checksum after it, while sendRxData and
 * sendRxCrc let callers do those two steps separately.
 */
package telmetia.schlage.ble.services

import telmetia.schlage.ble.schlage.BLECore
import telmetia.schlage.ble.tools.CRC16

import java.util.UUID

class RxDataService internal constructor(private val controller: BLECore) {
    @JvmOverloads
    fun sendRxDataAndCrc(message: ByteArray, crc: ByteArray = CRC16.crc(message)) {
        if (message.size > 20)
            sendLargeMessage(Services.Data.RxData, message)
        else
            controller.writeMessage(Services.Data.RxData, message)

        controller.writeMessage(Services.Data.RxCrc, crc)
    }

    fun sendRxData(message: ByteArray) {
        if (message.size > 20)
            sendLargeMessage(Services.Data.RxData, message)
        else
            controller.writeMessage(Services.Data.RxData, message)
    }

    fun sendRxCrc(crc: ByteArray) {
        controller.writeMessage(Services.Data.RxCrc, crc)
    }

    // Splits the message into packets of at most 20 bytes: a sequence byte followed by up to 19 payload bytes.
    private fun sendLargeMessage(dest: UUID, message: ByteArray) {
        var remainingLength = message.size
        var index = 0
        var bufIndex: Byte = 0

        while (remainingLength > 0) {
            val tmpBuf: ByteArray
            // Example: 45 bytes give packets of 20, 20 and 8 bytes with sequence bytes 0, 1 and 2,
            // after which remainingLength is -12 and the loop ends.
            if (remainingLength >= 19) {
                tmpBuf = ByteArray(20)
                tmpBuf[0] = bufIndex++
                for ((bufCount, count) in (1..19).withIndex()) {
                    tmpBuf[count] = message[bufCount + index]
                }
            } else {
                tmpBuf = ByteArray(remainingLength + 1)
                tmpBuf[0] = bufIndex++
                for (count in 1..remainingLength) {
                    tmpBuf[count] = message[count + index - 1]
                }
            }

            controller.writeMessage(dest, tmpBuf)

            index += 19
            remainingLength -= 19
        }
    }
}
