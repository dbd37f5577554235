// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlImmutableEnrollmentConnectedAccountRequest, the account to link and the enrolment it serves.
package com.telmetia.accesssdk.actions;

import java.util.UUID;

final class AlImmutableEnrollmentConnectedAccountRequest
{
    final UUID accountId;
    private final AlImmutableEnrollmentRequest enrollmentRequest;

    AlImmutableEnrollmentConnectedAccountRequest(final UUID accountId, final AlImmutableEnrollmentRequest enrollmentRequest)
    {
        this.accountId = accountId;
        this.enrollmentRequest = enrollmentRequest;
    }

    AlImmutableEnrollmentRequest getEnrollmentRequest()
    {
        return enrollmentRequest;
    }
}
