// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.exceptions.AlAccountConnectionException, an enrolment error chosen from the hub's HTTP status.
package com.telmetia.accesssdk.exceptions;

public class AlAccountConnectionException extends AlException
{
    public AlAccountConnectionException()
    {
        super();
    }

    public AlAccountConnectionException(final String message)
    {
        super(message);
    }
}
