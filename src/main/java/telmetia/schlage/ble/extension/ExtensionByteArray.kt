/*
 * Renders bytes as uppercase hex, two digits each: {0x0A, -1} gives "0AFF".
 */
package telmetia.schlage.ble.extension

fun ByteArray.toHexString(): String {
    val stringBuilder = StringBuilder()
    for (b in this) { stringBuilder.append(String.format("%02X", b)) }
    return stringBuilder.toString()
}
