// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.exceptions.AlException, the checked base of the SDK's errors.
package com.telmetia.accesssdk.exceptions;

public class AlException extends Exception
{
    public AlException()
    {
        super();
    }

    public AlException(final String message)
    {
        super(message);
    }

    public AlException(final Throwable cause)
    {
        super(cause);
    }
}
