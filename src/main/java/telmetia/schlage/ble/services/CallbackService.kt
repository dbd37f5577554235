/*
 * Holds one nullable listener slot for each Callbacks listener type; every slot starts null, and
 * being internal they are set and read by other code in this module.
 */
package telmetia.schlage.ble.services

import telmetia.schlage.ble.interfaces.Callbacks

class CallbackService {
    internal var connectionCallback: Callbacks.BleConnectionListener? = null
    internal var notificationCallback: Callbacks.BleNotificationListener? = null
    internal var writeCallback: Callbacks.BleWriteListener? = null
    internal var databaseTransferCallback: Callbacks.DatabaseTransferListener? = null
    internal var commandResponseCallback: Callbacks.CommandResponseListener? = null
    internal var authenticationCallback: Callbacks.AuthenticationListener? = null
}
