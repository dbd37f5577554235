package telmetia.schlage.ble.tools

/**
 * CRC the lock protocol writes on RxCrc after the data of a message.
 */
object CRC16 {
    private const val POLYNOMIAL = 0x1021
    private const val INITIAL = 0xFFFF

    /**
     * CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF, no reflection, no final XOR)
     * of the whole message, high byte first; "123456789" gives 29 B1.
     */
    fun crc(data: ByteArray): ByteArray {
        var crc = INITIAL
        for (b in data) {
            crc = crc xor ((b.toInt() and 0xFF) shl 8)
            for (bit in 0 until 8) {
                crc = if ((crc and 0x8000) != 0) (crc shl 1) xor POLYNOMIAL else crc shl 1
            }
            crc = crc and 0xFFFF
        }
        return byteArrayOf((crc shr 8).toByte(), crc.toByte())
    }
}
