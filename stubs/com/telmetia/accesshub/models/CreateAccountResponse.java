// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesshub.models.CreateAccountResponse, the id of a new account.
package com.telmetia.accesshub.models;

import java.util.UUID;

public final class CreateAccountResponse
{
    private final UUID id;

    public CreateAccountResponse(final UUID id)
    {
        this.id = id;
    }

    public UUID getId()
    {
        return id;
    }
}
