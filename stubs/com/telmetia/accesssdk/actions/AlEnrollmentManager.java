// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlEnrollmentManager, enrols the phone: it runs the project's own
// enrolment actions in turn (create an account, link it to the user's id token, register the phone's key).
package com.telmetia.accesssdk.actions;

import com.telmetia.accesshub.models.ConnectedAccountResponse;
import com.telmetia.accesshub.models.CreateAccountResponse;
import com.telmetia.accesshub.models.RegisterDeviceResponse;
import com.telmetia.accesssdk.listeners.IAlListener;
import com.telmetia.accesssdk.models.AlEnrollDeviceRequest;
import com.telmetia.accesssdk.models.AlEnrollDeviceResponse;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public final class AlEnrollmentManager
{
    private IAlListener<AlEnrollDeviceResponse> enrollDeviceListener;

    public void setEnrollDeviceListener(final IAlListener<AlEnrollDeviceResponse> listener)
    {
        this.enrollDeviceListener = listener;
    }

    @SuppressWarnings("unchecked")
    public void enrollDevice(final AlEnrollDeviceRequest request)
    {
        final AlImmutableEnrollmentRequest enrollmentRequest = new AlImmutableEnrollmentRequest(request);
        final IAlListener<AlEnrollDeviceResponse> listener = enrollDeviceListener;

        Single.defer(() -> (Single<CreateAccountResponse>) new AlEnrollmentCreateAccountAction().run(new AlImmutableEnrollmentCreateAccountRequest()))
            .flatMap(account -> (Single<ConnectedAccountResponse>) new AlEnrollmentConnectedAccountAction().run(new AlImmutableEnrollmentConnectedAccountRequest(account.getId(), enrollmentRequest)))
            .flatMap(connected -> new AlEnrollmentRegisterDeviceAction().run(new AlImmutableEnrollmentRegisterDeviceRequest()))
            .map(RegisterDeviceResponse::getId)
            .subscribeOn(Schedulers.io())
            .subscribe(deviceId ->
            {
                if (listener != null) listener.onSuccess(new AlEnrollDeviceResponse(deviceId));
            }, throwable ->
            {
                if (listener != null) listener.onError(throwable);
            });
    }
}
