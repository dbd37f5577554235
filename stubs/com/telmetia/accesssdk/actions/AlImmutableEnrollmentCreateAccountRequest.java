// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlImmutableEnrollmentCreateAccountRequest, the request of the CreateAccount enrolment step (it carries nothing the hub needs).
package com.telmetia.accesssdk.actions;

final class AlImmutableEnrollmentCreateAccountRequest
{
}
