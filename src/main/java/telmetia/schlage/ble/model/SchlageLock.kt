/*
 * Pairs serial bytes with a host lock id; reference equality.
 */
package telmetia.schlage.ble.model

class SchlageLock(val serialNumber: ByteArray, val hostLockId: String)
