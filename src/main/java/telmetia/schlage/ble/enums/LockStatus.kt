/*
 * Maps a lock's raw status byte to a named status; unmatched bytes, such as 0 or 9, become
 * UNDEFINED.
 */
package telmetia.schlage.ble.enums

enum class LockStatus private constructor(private val status : Int) {
    FDR(1),
    Capture(2),
    Unconnectable(3),
    LINK_REQUEST_TO_GATEWAY(4),
    CONNECTION_REQUEST_TO_GATEWAY(5),
    UNDEFINED(0);

    companion object {
        fun getLockStatus(value: Byte) = LockStatus.values().find { value.toInt() == it.status } ?: UNDEFINED
    }
}
