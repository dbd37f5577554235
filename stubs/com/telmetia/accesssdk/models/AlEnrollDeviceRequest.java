// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.models.AlEnrollDeviceRequest, the user's id token and the integration to enrol the phone with.
package com.telmetia.accesssdk.models;

import java.util.UUID;

public final class AlEnrollDeviceRequest
{
    private String idToken;
    private UUID integrationId;

    public AlEnrollDeviceRequest setIdToken(final String idToken)
    {
        this.idToken = idToken;
        return this;
    }

    public AlEnrollDeviceRequest setIntegrationId(final UUID integrationId)
    {
        this.integrationId = integrationId;
        return this;
    }

    public String getIdToken()
    {
        return idToken;
    }

    public UUID getIntegrationId()
    {
        return integrationId;
    }
}
