package telmetia.schlage.ble.enums

/**
 * State of the Bluetooth LE adapter
 */
enum class BluetoothState {

    /**
     * Bluetooth LE is not available on this device
     */
    BLUETOOTH_NOT_AVAILABLE,

    /**
     * Location permission is not granted
     */
    LOCATION_PERMISSION_NOT_GRANTED,

    /**
     * Bluetooth is available but turned off
     */
    BLUETOOTH_NOT_ENABLED,

    /**
     * Location services are turned off
     */
    LOCATION_SERVICES_NOT_ENABLED,

    /**
     * Ready to use Bluetooth
     */
    READY,

}
