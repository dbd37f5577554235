// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.exceptions.AlDeviceEncryptionKeyException, the phone's key could not be used.
package com.telmetia.accesssdk.exceptions;

public class AlDeviceEncryptionKeyException extends AlException
{
    public AlDeviceEncryptionKeyException()
    {
        super();
    }

    public AlDeviceEncryptionKeyException(final Throwable cause)
    {
        super(cause);
    }
}
