// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlImmutablePayloadsPullRequest, a frozen copy of the app's AlPullPayloadsRequest.
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.models.AlPayloadsRequest;
import com.telmetia.accesssdk.models.AlPullPayloadsRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AlImmutablePayloadsPullRequest
{
    private final String accessToken;
    private final String rightId;
    private final List<String> payloadTypes;

    AlImmutablePayloadsPullRequest(final AlPullPayloadsRequest request)
    {
        this.accessToken = request.getAccessToken();
        this.rightId = request.getRightId();
        final List<String> types = new ArrayList<>();
        for (final AlPayloadsRequest payloadRequest : request.getPayloadRequests())
        {
            types.add(payloadRequest.getPayloadType());
        }
        this.payloadTypes = Collections.unmodifiableList(types);
    }

    String getAccessToken()
    {
        return accessToken;
    }

    String getRightId()
    {
        return rightId;
    }

    List<String> getPayloadTypes()
    {
        return payloadTypes;
    }
}
