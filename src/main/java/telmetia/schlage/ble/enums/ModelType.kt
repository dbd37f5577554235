/*
 * Maps a two-byte model code from a lock to a named model with a display name, and can render the
 * code back as hex.
 */
package telmetia.schlage.ble.enums

import telmetia.schlage.ble.extension.toHexString

/**
 * Model types
 */
enum class ModelType constructor(private val byte1: Int, private val byte2: Int, val simpleName: String) {
    NDE(0, 1, "NDE"),
    Control(0, 2, "Control"),
    MT20W(0, 3, "MT20W"),
    ADE(0, 4, "ADE"),
    Gateway(0, 5, "Gateway"),
    OEM(0, 6, "OEM"),
    LE(0, 7, "LE"),
    SCHLAGE_SENSE(0, 8, "Schlage Sense"),
    Denali(0, 9, "Denali"),
    RMRU(0, 10, "RMRU"),
    CTE(0, 11, "CTE"),
    CONNECTED_HOME_MODULE(0, 12, "Connected Home Module"),
    GAINSBOROUGH_GHI_TRILOCK(0, 13, "Gainsborough GHI Trilock"),
    GAINSBOROUGH_GHI_GATEWAY(0, 14, "Gainsborough GHI Gateway"),
    BLE_WALL_MOUNT_READER(0, 15, "BLE Wall Mount Reader"),
    NDE_B(0, 16, "NDE-B"),
    CONTROL_B(0, 17, "Control-B"),
    LE_B(0, 18, "LE-B"),
    UNDEFINED(0, 0, "Undefined"),
    ;

    companion object {
        /**
         * Both bytes must match exactly and compare as signed ints, so (0, 8) gives SCHLAGE_SENSE,
         * while any unmatched pair, such as (1, 1), gives UNDEFINED.
         */
        fun getModelType(b1: Byte, b2: Byte): ModelType =
                ModelType.values().find {
                    b1.toInt() == it.byte1 && b2.toInt() == it.byte2
                } ?: UNDEFINED
    }

    fun valueToString(): String {
        // Two hex digits per byte, so LE_B gives "0012".
        return byteArrayOf(byte1.toByte(), byte2.toByte()).toHexString()
    }
}
