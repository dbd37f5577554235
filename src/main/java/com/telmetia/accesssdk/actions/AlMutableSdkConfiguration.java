/*
 * Mutable holder for SDK configuration values, from which build() makes an
 * AlImmutableSdkConfiguration. No field is set at construction, so every getter may return null
 * until a value is stored. Setters return this so they can be chained.
 */
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.enums.IAlSdkEnvironment;

import java.util.UUID;

import javax.annotation.Nullable;

/* package */ final class AlMutableSdkConfiguration
{
    /**
     * Stays null until setDeviceId is called, so readers must handle a device that has not been
     * registered yet.
     */
    private UUID deviceId;
    private String deviceKeyReference;
    private String diversifiedKeyReference;
    private IAlSdkEnvironment environment;
    private String sessionKeyReference;
    private AlImmutableConfig userConfig;

    /* package */ AlMutableSdkConfiguration()
    {

    }

    /* package */ AlImmutableSdkConfiguration build()
    {
        // The immutable configuration is built from this holder's current state, passed as this.
        return new AlImmutableSdkConfiguration(this);
    }

    @Nullable
    /* package */ final UUID getDeviceId()
    {
        return deviceId;
    }

    @Nullable
    /* package */ final String getDeviceKeyReference()
    {
        return deviceKeyReference;
    }

    @Nullable
    /* package */ final String getDiversifiedKeyReference()
    {
        return diversifiedKeyReference;
    }

    @Nullable
    /* package */ final IAlSdkEnvironment getEnvironment()
    {
        return environment;
    }

    @Nullable
    /* package */ final String getSessionKeyReference()
    {
        return sessionKeyReference;
    }

    @Nullable
    /* package */ final AlImmutableConfig getUserConfig()
    {
        return userConfig;
    }

    /* package */ AlMutableSdkConfiguration setDeviceId(final UUID deviceId)
    {
        this.deviceId = deviceId;
        // Returning this allows chains such as setDeviceId(id).setUserConfig(config).build().
        return this;
    }

    /* package */ AlMutableSdkConfiguration setUserConfig(final AlImmutableConfig userConfig)
    {
        this.userConfig = userConfig;
        return this;
    }
}
