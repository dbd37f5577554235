// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.models.AlAccessRequest, the payload to hand to an access device.
package com.telmetia.accesssdk.models;

public final class AlAccessRequest
{
    private AlPayload payload;

    public AlAccessRequest setPayload(final AlPayload payload)
    {
        this.payload = payload;
        return this;
    }

    public AlPayload getPayload()
    {
        return payload;
    }
}
