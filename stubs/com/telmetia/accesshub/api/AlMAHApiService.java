// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesshub.api.AlMAHApiService, the client of the maker's access hub (the server that
// enrols phones and commands locks). This stand-in answers in process instead of over HTTP: it checks
// what it is sent and answers with the status codes AlEnrollmentService maps (400 for a bad id token
// or key), and keeps no state beyond the accounts it made.
package com.telmetia.accesshub.api;

import com.telmetia.accesshub.models.ConnectedAccountRequest;
import com.telmetia.accesshub.models.ConnectedAccountResponse;
import com.telmetia.accesshub.models.CreateAccountResponse;
import com.telmetia.accesshub.models.RegisterDeviceRequest;
import com.telmetia.accesshub.models.RegisterDeviceResponse;
import com.telmetia.accesshub.services.EnrollmentService;
import com.telmetia.accesssdk.actions.AlImmutableSdkConfiguration;
import com.telmetia.accesssdk.enums.IAlSdkEnvironment;

import io.reactivex.Single;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

public final class AlMAHApiService
{
    private static final EnrollmentService ENROLLMENT = new StandInEnrollmentService();

    private AlMAHApiService()
    {
    }

    public static <T> T getServiceInstance(final IAlSdkEnvironment environment, final Class<T> service, final AlImmutableSdkConfiguration configuration)
    {
        if (service == EnrollmentService.class)
        {
            return service.cast(ENROLLMENT);
        }
        throw new IllegalArgumentException("No access hub service " + service.getName());
    }

    private static final class StandInEnrollmentService implements EnrollmentService
    {
        private final Set<UUID> accounts = ConcurrentHashMap.newKeySet();

        @Override
        public Single<Response<ConnectedAccountResponse>> connectedAccount(final UUID accountId, final UUID integrationId, final ConnectedAccountRequest request)
        {
            return Single.fromCallable(() ->
            {
                if (!accounts.contains(accountId))
                {
                    return error(404, "Unknown account");
                }
                if (integrationId == null)
                {
                    return error(404, "Unknown integration");
                }
                if (request.getIdToken() == null || request.getIdToken().isEmpty())
                {
                    return error(400, "Invalid id token");
                }
                return Response.success(new ConnectedAccountResponse());
            });
        }

        @Override
        public Single<Response<CreateAccountResponse>> createAccount()
        {
            return Single.fromCallable(() ->
            {
                final UUID id = UUID.randomUUID();
                accounts.add(id);
                return Response.success(201, new CreateAccountResponse(id));
            });
        }

        @Override
        public Single<Response<RegisterDeviceResponse>> registerDevice(final RegisterDeviceRequest request)
        {
            return Single.fromCallable(() ->
            {
                final String key = request.getPublicKey();
                // An uncompressed P-256 point: 04, then 32 bytes of X and 32 of Y, as hex.
                if (key == null || key.length() != 130 || !key.startsWith("04"))
                {
                    return error(400, "Invalid public key");
                }
                return Response.success(201, new RegisterDeviceResponse(UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.US_ASCII))));
            });
        }

        private static <T> Response<T> error(final int code, final String message)
        {
            return Response.error(code, ResponseBody.create(MediaType.parse("text/plain"), message));
        }
    }
}
