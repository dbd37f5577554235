// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlImmutableSdkConfiguration, a snapshot of the SDK configuration with
// access to the phone's device key. The stand-in keeps one P-256 key pair in memory for the process
// (the SDK would keep it in the Android key store).
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.enums.IAlSdkEnvironment;
import com.telmetia.alsecurity.exceptions.AlSecurityException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.UUID;

public final class AlImmutableSdkConfiguration
{
    private static final int COORDINATE_LENGTH = 32;
    private static KeyPair deviceKey;

    private final UUID deviceId;
    private final IAlSdkEnvironment environment;
    private final AlImmutableConfig userConfig;

    AlImmutableSdkConfiguration(final AlMutableSdkConfiguration configuration)
    {
        this.deviceId = configuration.getDeviceId();
        this.environment = configuration.getEnvironment();
        this.userConfig = configuration.getUserConfig();
    }

    public IAlSdkEnvironment getEnvironment()
    {
        return environment;
    }

    UUID getDeviceId()
    {
        return deviceId;
    }

    /**
     * The device public key as an uncompressed point: 0x04, then X and Y, 32 bytes each.
     */
    public byte[] exportEccDevicePublicKeyUncompressed() throws AlSecurityException
    {
        final ECPublicKey key = (ECPublicKey) deviceKeyPair().getPublic();
        final byte[] point = new byte[1 + 2 * COORDINATE_LENGTH];
        point[0] = 0x04;
        copyCoordinate(key.getW().getAffineX(), point, 1);
        copyCoordinate(key.getW().getAffineY(), point, 1 + COORDINATE_LENGTH);
        return point;
    }

    private static synchronized KeyPair deviceKeyPair() throws AlSecurityException
    {
        if (deviceKey == null)
        {
            try
            {
                final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                deviceKey = generator.generateKeyPair();
            }
            catch (final GeneralSecurityException e)
            {
                throw new AlSecurityException(e);
            }
        }
        return deviceKey;
    }

    // BigInteger gives the shortest signed form, so a coordinate may come with a leading 0 or short.
    private static void copyCoordinate(final BigInteger value, final byte[] out, final int offset)
    {
        final byte[] bytes = value.toByteArray();
        final int length = Math.min(bytes.length, COORDINATE_LENGTH);
        System.arraycopy(bytes, bytes.length - length, out, offset + COORDINATE_LENGTH - length, length);
    }
}
