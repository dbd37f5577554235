package ai.homebase.common.extensions

/**
 * Converts a byte array to a string of hex values
 */
fun ByteArray.toHexString() =
        joinToString(separator = "") { nextByte ->
            "%02X".format(nextByte)
        }
