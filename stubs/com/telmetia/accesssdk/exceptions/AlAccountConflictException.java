// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.exceptions.AlAccountConflictException, an enrolment error chosen from the hub's HTTP status.
package com.telmetia.accesssdk.exceptions;

public class AlAccountConflictException extends AlException
{
    public AlAccountConflictException()
    {
        super();
    }
}
