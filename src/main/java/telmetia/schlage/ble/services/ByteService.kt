package telmetia.schlage.ble.services

/**
 * Byte formatting for logs and keys: two uppercase hex digits per byte.
 */
object ByteService {
    /**
     * Hex digits with no separator, e.g. AC ED 01 gives "ACED01"; an empty array gives "".
     */
    fun hexToString(bytes: ByteArray): String =
        bytes.joinToString("") { String.format("%02X", it) }

    /**
     * Hex digits with a space between bytes, e.g. AC ED 01 gives "AC ED 01"; an empty array gives "".
     */
    fun hexToFormattedString(bytes: ByteArray): String =
        bytes.joinToString(" ") { String.format("%02X", it) }
}
