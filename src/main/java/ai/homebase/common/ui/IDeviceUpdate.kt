/*
 * Callback for a component that wants to hear about an updated device.
 */
package ai.homebase.common.ui

import ai.homebase.common.model.Device

interface IDeviceUpdate {
    fun onDeviceUpdated(device: Device)
}
