// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.models.AlPullRightsResponse, the rights a pull returned.
package com.telmetia.accesssdk.models;

import java.util.List;

public final class AlPullRightsResponse
{
    private final List<AlRight> rights;

    public AlPullRightsResponse(final List<AlRight> rights)
    {
        this.rights = rights;
    }

    public List<AlRight> getRights()
    {
        return rights;
    }
}
