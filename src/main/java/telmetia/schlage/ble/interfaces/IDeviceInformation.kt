package telmetia.schlage.ble.interfaces

/**
 * Interface to abstract the specific classes that handle device information
 */
interface IDeviceInformation {
    /**
     * Is user authenticated
     */
    val isAuthenticated: Boolean

    /**
     * Is connected to device
     */
    val isConnected: Boolean

    /**
     * Is disconnected from device
     */
    val isDisconnected: Boolean
}
