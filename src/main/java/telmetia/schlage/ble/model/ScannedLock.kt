/*
 * Pairs serial bytes with a name; equality is by reference.
 */
package telmetia.schlage.ble.model

class ScannedLock(val serialNumber: ByteArray, val name: String)
