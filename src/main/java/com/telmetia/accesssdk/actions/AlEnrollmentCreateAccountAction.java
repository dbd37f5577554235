/*
 * Looks up the enrollment service when the action is built. Each run casts the raw request to a
 * create-account request and returns the service's createAccount Single as is.
 */
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.exceptions.AlObjects;

import io.reactivex.Single;

final class AlEnrollmentCreateAccountAction implements IAlActionSingleExecution
{
    private final IAlEnrollmentService enrollmentService;

    AlEnrollmentCreateAccountAction()
    {
        // requireNonNull makes construction fail when no enrollment service is registered, so run
        // never sees a null service.
        this.enrollmentService = AlObjects.requireNonNull(AlSdkConfiguration.getServiceProvider().locateService(IAlEnrollmentService.class), "Enrollment service must not be null");
    }

    @Override
    public Single run(Object request)
    {
        final AlImmutableEnrollmentCreateAccountRequest createAccountRequest =
            (AlImmutableEnrollmentCreateAccountRequest) request;

        return ((AlEnrollmentService) this.enrollmentService).createAccount(createAccountRequest);
    }
}
