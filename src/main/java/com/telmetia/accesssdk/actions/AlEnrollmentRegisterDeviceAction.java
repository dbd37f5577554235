/*
 * Typed action that registers the device through the enrollment service. When registration
 * succeeds, it stores the returned device id in the shared SDK configuration so later calls can
 * use it.
 */
package com.telmetia.accesssdk.actions;

import com.telmetia.accesshub.models.RegisterDeviceResponse;
import com.telmetia.accesssdk.exceptions.AlObjects;

import io.reactivex.Single;

final class AlEnrollmentRegisterDeviceAction
    implements IAlActionSingleExecution<AlImmutableEnrollmentRegisterDeviceRequest, RegisterDeviceResponse>
{
    private final IAlEnrollmentService enrollmentService;

    AlEnrollmentRegisterDeviceAction()
    {
        this.enrollmentService =
            AlObjects.requireNonNull(AlSdkConfiguration.getServiceProvider().locateService(IAlEnrollmentService.class), "Enrollment service must not be null");
    }

    @Override
    public Single<RegisterDeviceResponse> run(final AlImmutableEnrollmentRegisterDeviceRequest request)
    {
        // doOnSuccess updates the configuration only on success; an error passes through to the
        // subscriber and leaves the stored device id as it was.
        final Single<RegisterDeviceResponse> response =
            ((AlEnrollmentService) this.enrollmentService).registerDevice(request).doOnSuccess(deviceId -> AlSdkConfiguration.updateConfig(config -> config.setDeviceId(deviceId.getId())));

        return response;
    }
}
