// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.exceptions.AlInvalidResponseException, an enrolment error chosen from the hub's HTTP status.
package com.telmetia.accesssdk.exceptions;

public class AlInvalidResponseException extends AlException
{
    public AlInvalidResponseException()
    {
        super();
    }
}
