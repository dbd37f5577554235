// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.models.AlPayload, a credential payload pulled for a right, handed to a lock to gain access.
package com.telmetia.accesssdk.models;

public final class AlPayload
{
    private final String rightId;
    private final String payloadType;

    public AlPayload(final String rightId, final String payloadType)
    {
        this.rightId = rightId;
        this.payloadType = payloadType;
    }

    public String getRightId()
    {
        return rightId;
    }

    public String getPayloadType()
    {
        return payloadType;
    }
}
