/*
 * Declares one callback for when help for a device is selected.
 */
package ai.homebase.iot.interfaces

interface IDeviceFAQ  {
    fun onDeviceHelpSelected ()
}
