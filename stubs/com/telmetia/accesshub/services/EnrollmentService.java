// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesshub.services.EnrollmentService, the access hub's enrolment calls (HTTP responses in Rx Singles).
package com.telmetia.accesshub.services;

import com.telmetia.accesshub.models.ConnectedAccountRequest;
import com.telmetia.accesshub.models.ConnectedAccountResponse;
import com.telmetia.accesshub.models.CreateAccountResponse;
import com.telmetia.accesshub.models.RegisterDeviceRequest;
import com.telmetia.accesshub.models.RegisterDeviceResponse;

import io.reactivex.Single;

import java.util.UUID;

import retrofit2.Response;

public interface EnrollmentService
{
    Single<Response<ConnectedAccountResponse>> connectedAccount(UUID accountId, UUID integrationId, ConnectedAccountRequest request);

    Single<Response<CreateAccountResponse>> createAccount();

    Single<Response<RegisterDeviceResponse>> registerDevice(RegisterDeviceRequest request);
}
