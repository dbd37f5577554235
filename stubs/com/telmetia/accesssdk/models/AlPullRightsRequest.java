// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.models.AlPullRightsRequest, a pull of the enrolled phone's access rights.
package com.telmetia.accesssdk.models;

public final class AlPullRightsRequest
{
    private boolean ignoreCache;

    public AlPullRightsRequest setIgnoreCache(final boolean ignoreCache)
    {
        this.ignoreCache = ignoreCache;
        return this;
    }
}
