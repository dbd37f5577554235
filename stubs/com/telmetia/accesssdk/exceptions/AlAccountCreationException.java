// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.exceptions.AlAccountCreationException, an enrolment error chosen from the hub's HTTP status.
package com.telmetia.accesssdk.exceptions;

public class AlAccountCreationException extends AlException
{
    public AlAccountCreationException()
    {
        super();
    }

    public AlAccountCreationException(final String message)
    {
        super(message);
    }
}
