// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.models.AlConfig, the app's SDK settings (subscription key, application).
package com.telmetia.accesssdk.models;

import android.app.Application;

import java.util.UUID;

public final class AlConfig
{
    private UUID subscriptionKey;
    private Application application;

    public AlConfig setSubscriptionKey(final UUID subscriptionKey)
    {
        this.subscriptionKey = subscriptionKey;
        return this;
    }

    public AlConfig setApplication(final Application application)
    {
        this.application = application;
        return this;
    }

    public UUID getSubscriptionKey()
    {
        return subscriptionKey;
    }

    public Application getApplication()
    {
        return application;
    }
}
