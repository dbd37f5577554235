// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlImmutableConfig, a frozen copy of the app's AlConfig.
package com.telmetia.accesssdk.actions;

import android.app.Application;

import com.telmetia.accesssdk.models.AlConfig;

import java.util.UUID;

final class AlImmutableConfig
{
    private final UUID subscriptionKey;
    private final Application application;

    AlImmutableConfig(final AlConfig config)
    {
        this.subscriptionKey = config.getSubscriptionKey();
        this.application = config.getApplication();
    }
}
