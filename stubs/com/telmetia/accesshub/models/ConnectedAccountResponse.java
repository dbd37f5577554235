// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesshub.models.ConnectedAccountResponse, the account that was linked.
package com.telmetia.accesshub.models;

public final class ConnectedAccountResponse
{
}
