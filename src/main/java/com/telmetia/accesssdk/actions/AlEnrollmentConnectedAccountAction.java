/*
 * Looks up the enrollment service once, when the action is built. Each run casts the untyped
 * request to a connected-account request and passes its account id and inner enrollment request to
 * the service. It returns the service's Single unchanged.
 */
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.exceptions.AlException;
import com.telmetia.accesssdk.exceptions.AlObjects;

import io.reactivex.Single;

final class AlEnrollmentConnectedAccountAction implements IAlActionSingleExecution
{
    private final IAlEnrollmentService enrollmentService;

    AlEnrollmentConnectedAccountAction() throws AlException
    {
        this.enrollmentService = AlObjects.requireNonNull(AlSdkConfiguration.getServiceProvider().locateService(IAlEnrollmentService.class), "Enrollment service must not be null");
    }

    @SuppressWarnings("unchecked")
    @Override
    public Single run(Object request)
    {
        final AlImmutableEnrollmentConnectedAccountRequest accountRequest =
            (AlImmutableEnrollmentConnectedAccountRequest) request;

        // The cast to the concrete AlEnrollmentService needs the located service to be that class;
        // any other IAlEnrollmentService implementation fails here with ClassCastException.
        return ((AlEnrollmentService) this.enrollmentService).connectedAccount(accountRequest.accountId, accountRequest.getEnrollmentRequest());
    }
}
