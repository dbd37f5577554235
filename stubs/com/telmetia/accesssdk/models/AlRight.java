// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.models.AlRight, an access right and the payload types it can be pulled as.
package com.telmetia.accesssdk.models;

import java.util.List;

public final class AlRight
{
    private final String id;
    private final List<String> payloadTypes;

    public AlRight(final String id, final List<String> payloadTypes)
    {
        this.id = id;
        this.payloadTypes = payloadTypes;
    }

    public String getId()
    {
        return id;
    }

    public List<String> getPayloadTypes()
    {
        return payloadTypes;
    }
}
