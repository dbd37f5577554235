package telmetia.schlage.ble.exceptions

/**
 * General exception class for the Homebase Schlage SDK
 */
class HbSchlageException(s: String) : RuntimeException(s)
