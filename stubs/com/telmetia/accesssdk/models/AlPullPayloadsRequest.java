// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.models.AlPullPayloadsRequest, a pull of the payloads of one right.
package com.telmetia.accesssdk.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AlPullPayloadsRequest
{
    private String accessToken;
    private String rightId;
    private boolean ignoreCache;
    private final List<AlPayloadsRequest> payloadRequests = new ArrayList<>();

    public AlPullPayloadsRequest setAccessToken(final String accessToken)
    {
        this.accessToken = accessToken;
        return this;
    }

    public AlPullPayloadsRequest setRightId(final String rightId)
    {
        this.rightId = rightId;
        return this;
    }

    public AlPullPayloadsRequest setIgnoreCache(final boolean ignoreCache)
    {
        this.ignoreCache = ignoreCache;
        return this;
    }

    public AlPullPayloadsRequest addPayloadRequests(final AlPayloadsRequest... requests)
    {
        payloadRequests.addAll(Arrays.asList(requests));
        return this;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public String getRightId()
    {
        return rightId;
    }

    public List<AlPayloadsRequest> getPayloadRequests()
    {
        return payloadRequests;
    }
}
