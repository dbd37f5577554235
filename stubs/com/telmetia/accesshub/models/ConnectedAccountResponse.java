// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesshub.models.ConnectedAccountResponse, the account that was linked.
package com.telmetia.accesshub.models;

import java.util.UUID;

public final class ConnectedAccountResponse
{
    private final UUID accountId;

    public ConnectedAccountResponse(final UUID accountId)
    {
        this.accountId = accountId;
    }

    public UUID getAccountId()
    {
        return accountId;
    }
}
