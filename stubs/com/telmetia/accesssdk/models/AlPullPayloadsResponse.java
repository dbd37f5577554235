// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.models.AlPullPayloadsResponse, the payloads a pull returned.
package com.telmetia.accesssdk.models;

import java.util.List;

public final class AlPullPayloadsResponse
{
    private final List<AlPayload> payloads;

    public AlPullPayloadsResponse(final List<AlPayload> payloads)
    {
        this.payloads = payloads;
    }

    public List<AlPayload> getPayloads()
    {
        return payloads;
    }
}
