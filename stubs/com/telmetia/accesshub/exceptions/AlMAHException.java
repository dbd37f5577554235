// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesshub.exceptions.AlMAHException, an error reported by the access hub client.
package com.telmetia.accesshub.exceptions;

public class AlMAHException extends Exception
{
    public AlMAHException(final String message)
    {
        super(message);
    }
}
