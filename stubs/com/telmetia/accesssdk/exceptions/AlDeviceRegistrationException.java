// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.exceptions.AlDeviceRegistrationException, registering the phone failed.
package com.telmetia.accesssdk.exceptions;

public class AlDeviceRegistrationException extends AlException
{
    public AlDeviceRegistrationException()
    {
        super();
    }

    public AlDeviceRegistrationException(final String message)
    {
        super(message);
    }

    public AlDeviceRegistrationException(final Throwable cause)
    {
        super(cause);
    }
}
