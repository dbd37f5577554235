// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlRightsService, the access hub's rights and payload pulls. The stand-in
// answers in process: an enrolled phone holds one right, named after its device id, and a payload pull
// returns one payload per type asked for.
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.exceptions.AlException;
import com.telmetia.accesssdk.exceptions.AlInvalidIdTokenException;
import com.telmetia.accesssdk.models.AlPayload;
import com.telmetia.accesssdk.models.AlPullPayloadsResponse;
import com.telmetia.accesssdk.models.AlPullRightsResponse;
import com.telmetia.accesssdk.models.AlRight;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

final class AlRightsService implements IAlRightsService
{
    private static final String PAYLOAD_TYPE = "BLE_Platinum";

    Single<AlPullRightsResponse> pullRights()
    {
        return Single.fromCallable(() ->
            new AlPullRightsResponse(Collections.singletonList(new AlRight(enrolledDeviceId().toString(), Collections.singletonList(PAYLOAD_TYPE)))));
    }

    Single<AlPullPayloadsResponse> pullPayloads(final AlImmutablePayloadsPullRequest request)
    {
        return Single.fromCallable(() ->
        {
            if (request.getAccessToken() == null || request.getAccessToken().isEmpty())
            {
                throw new AlInvalidIdTokenException();
            }
            final List<AlPayload> payloads = new ArrayList<>();
            if (enrolledDeviceId().toString().equals(request.getRightId()))
            {
                for (final String type : request.getPayloadTypes())
                {
                    payloads.add(new AlPayload(request.getRightId(), type));
                }
            }
            return new AlPullPayloadsResponse(payloads);
        });
    }

    private static UUID enrolledDeviceId() throws AlException
    {
        final UUID deviceId = AlSdkConfiguration.getConfig().getDeviceId();
        if (deviceId == null)
        {
            throw new AlException("The phone is not enrolled");
        }
        return deviceId;
    }
}
