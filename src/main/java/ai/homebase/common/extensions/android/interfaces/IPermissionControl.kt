/*
 * Declares two Boolean checks of Bluetooth permissions for implementers to supply.
 */
package ai.homebase.common.extensions.android.interfaces

interface IPermissionControl {
    fun hasBluetoothPermissions(): Boolean
    fun hasBluetoothPermissionsNoQuery(): Boolean
}
