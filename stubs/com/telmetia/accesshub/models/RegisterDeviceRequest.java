// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesshub.models.RegisterDeviceRequest, the phone's uncompressed ECC public key as hex.
package com.telmetia.accesshub.models;

public final class RegisterDeviceRequest
{
    private final String publicKey;

    public RegisterDeviceRequest(final String publicKey)
    {
        this.publicKey = publicKey;
    }

    public String getPublicKey()
    {
        return publicKey;
    }
}
