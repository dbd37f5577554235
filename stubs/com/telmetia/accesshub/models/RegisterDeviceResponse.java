// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesshub.models.RegisterDeviceResponse, the id the hub gives the registered phone.
package com.telmetia.accesshub.models;

import java.util.UUID;

public final class RegisterDeviceResponse
{
    private final UUID id;

    public RegisterDeviceResponse(final UUID id)
    {
        this.id = id;
    }

    public UUID getId()
    {
        return id;
    }
}
