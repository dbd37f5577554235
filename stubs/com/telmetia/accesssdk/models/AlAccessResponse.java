// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.models.AlAccessResponse, a state reported while handing a payload to a device.
package com.telmetia.accesssdk.models;

import com.telmetia.accesssdk.enums.AlPayloadState;

public final class AlAccessResponse
{
    private final AlPayloadState state;

    public AlAccessResponse(final AlPayloadState state)
    {
        this.state = state;
    }

    public AlPayloadState getState()
    {
        return state;
    }
}
