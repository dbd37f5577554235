// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlImmutableEnrollmentRequest, a frozen copy of the app's AlEnrollDeviceRequest.
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.models.AlEnrollDeviceRequest;

import java.util.UUID;

final class AlImmutableEnrollmentRequest
{
    private final String idToken;
    private final UUID integrationId;

    AlImmutableEnrollmentRequest(final AlEnrollDeviceRequest request)
    {
        this.idToken = request.getIdToken();
        this.integrationId = request.getIntegrationId();
    }

    String getIdToken()
    {
        return idToken;
    }

    UUID getIntegrationId()
    {
        return integrationId;
    }
}
