// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.IAlEnrollmentService, the enrolment service the service provider locates
// (implemented by the project's AlEnrollmentService).
package com.telmetia.accesssdk.actions;

interface IAlEnrollmentService
{
}
