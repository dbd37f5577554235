// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.exceptions.AlObjects, argument checks.
package com.telmetia.accesssdk.exceptions;

public final class AlObjects
{
    private AlObjects()
    {
    }

    public static <T> T requireNonNull(final T object, final String message)
    {
        if (object == null)
        {
            throw new NullPointerException(message);
        }
        return object;
    }
}
