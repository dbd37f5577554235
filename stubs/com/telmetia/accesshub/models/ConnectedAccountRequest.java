// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesshub.models.ConnectedAccountRequest, the body that links an account to the user's id token.
package com.telmetia.accesshub.models;

public final class ConnectedAccountRequest
{
    private final String idToken;

    public ConnectedAccountRequest(final String idToken)
    {
        this.idToken = idToken;
    }

    public String getIdToken()
    {
        return idToken;
    }
}
