// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlSdkConfiguration, the SDK's process-wide configuration and the
// provider that locates its internal services (enrolment: the project's AlEnrollmentService).
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.models.AlConfig;

import java.util.HashMap;
import java.util.Map;

public final class AlSdkConfiguration
{
    private static final AlMutableSdkConfiguration CONFIGURATION = new AlMutableSdkConfiguration();
    private static final ServiceProvider SERVICE_PROVIDER = new ServiceProvider();

    private AlSdkConfiguration()
    {
    }

    public static void setConfig(final AlConfig config)
    {
        updateConfig(configuration -> configuration.setUserConfig(new AlImmutableConfig(config)));
    }

    public static synchronized AlImmutableSdkConfiguration getConfig()
    {
        return CONFIGURATION.build();
    }

    static synchronized void updateConfig(final Update update)
    {
        update.apply(CONFIGURATION);
    }

    static ServiceProvider getServiceProvider()
    {
        return SERVICE_PROVIDER;
    }

    interface Update
    {
        void apply(AlMutableSdkConfiguration configuration);
    }

    static final class ServiceProvider
    {
        private final Map<Class<?>, Object> services = new HashMap<>();

        private ServiceProvider()
        {
            services.put(IAlEnrollmentService.class, new AlEnrollmentService());
            services.put(IAlRightsService.class, new AlRightsService());
        }

        <T> T locateService(final Class<T> service)
        {
            return service.cast(services.get(service));
        }
    }
}
