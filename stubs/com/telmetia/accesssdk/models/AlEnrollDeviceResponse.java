// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.models.AlEnrollDeviceResponse, the id the enrolled phone got.
package com.telmetia.accesssdk.models;

import java.util.UUID;

public final class AlEnrollDeviceResponse
{
    private final UUID deviceId;

    public AlEnrollDeviceResponse(final UUID deviceId)
    {
        this.deviceId = deviceId;
    }

    public UUID getDeviceId()
    {
        return deviceId;
    }
}
