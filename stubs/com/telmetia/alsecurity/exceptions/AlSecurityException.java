// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.alsecurity.exceptions.AlSecurityException, a failure of the SDK's key store.
package com.telmetia.alsecurity.exceptions;

public class AlSecurityException extends Exception
{
    public AlSecurityException(final Throwable cause)
    {
        super(cause);
    }
}
