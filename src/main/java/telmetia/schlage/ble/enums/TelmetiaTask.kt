/*
 * Names the kinds of lock operations, from connecting to scanning for devices.
 */
package telmetia.schlage.ble.enums

enum class TelmetiaTask {
    Connect,
    Authenticate,
    Engage,
    GetConfig,
    DatabaseTransfer,
    DatabaseTransferUpdate,
    Audits,
    ScanAll,
}
