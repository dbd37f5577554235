// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlImmutableEnrollmentRegisterDeviceRequest, the request of the RegisterDevice enrolment step (it carries nothing the hub needs).
package com.telmetia.accesssdk.actions;

final class AlImmutableEnrollmentRegisterDeviceRequest
{
}
