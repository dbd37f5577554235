// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.models.AlPayloadsRequest, one payload type asked for in a payload pull.
package com.telmetia.accesssdk.models;

public final class AlPayloadsRequest
{
    private String payloadType;

    public AlPayloadsRequest setPayloadType(final String payloadType)
    {
        this.payloadType = payloadType;
        return this;
    }

    public String getPayloadType()
    {
        return payloadType;
    }
}
