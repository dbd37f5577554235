// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// the type of IAlAccessDevice.getCurrentDevice() (its name in the SDK is not known here): a device's advertised name and Base64 serial number.
package com.telmetia.accesssdk.models;

public final class AlDevice
{
    private final String name;
    private final String serialNumber;

    public AlDevice(final String name, final String serialNumber)
    {
        this.name = name;
        this.serialNumber = serialNumber;
    }

    public String getName()
    {
        return name;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }
}
