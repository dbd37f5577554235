/*
 * Makes three enrollment calls to the access hub API: connect an account, create an account and
 * register the device. Each method reads the current SDK configuration and gets an
 * EnrollmentService for its environment. It then sends the request and sends call failures through
 * errorMapping. A response with a null body becomes an SDK exception picked by HTTP status code,
 * or a fallback exception that carries the code and the error body text. Errors are logged before
 * they reach the subscriber.
 */
package com.telmetia.accesssdk.actions;

import com.telmetia.accesshub.api.AlMAHApiService;
import com.telmetia.accesshub.exceptions.AlMAHException;
import com.telmetia.accesshub.models.ConnectedAccountRequest;
import com.telmetia.accesshub.models.ConnectedAccountResponse;
import com.telmetia.accesshub.models.CreateAccountResponse;
import com.telmetia.accesshub.models.RegisterDeviceRequest;
import com.telmetia.accesshub.models.RegisterDeviceResponse;
import com.telmetia.accesshub.services.EnrollmentService;
import com.telmetia.accesssdk.exceptions.AlAccountConflictException;
import com.telmetia.accesssdk.exceptions.AlAccountConnectionException;
import com.telmetia.accesssdk.exceptions.AlAccountCreationException;
import com.telmetia.accesssdk.exceptions.AlDeviceEncryptionKeyException;
import com.telmetia.accesssdk.exceptions.AlDeviceRegistrationException;
import com.telmetia.accesssdk.exceptions.AlInvalidHeadersException;
import com.telmetia.accesssdk.exceptions.AlInvalidIdTokenException;
import com.telmetia.accesssdk.exceptions.AlInvalidIntegrationIdException;
import com.telmetia.accesssdk.exceptions.AlInvalidResponseException;
import com.telmetia.accesssdk.exceptions.AlInvalidSubscriptionKeyException;
import com.telmetia.accesssdk.exceptions.AlServerException;
import com.telmetia.alsecurity.exceptions.AlSecurityException;
import com.telmetia.logging.AlLog;

import io.reactivex.Single;

import java.io.IOException;
import java.util.UUID;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.spongycastle.util.encoders.Hex;

class AlEnrollmentService implements IAlEnrollmentService
{
    /**
     * Connects an existing account: the account id and the request's integration id go into the
     * call, and the id token is wrapped in a ConnectedAccountRequest body.
     */
    public Single<ConnectedAccountResponse> connectedAccount(final UUID accountId, final AlImmutableEnrollmentRequest request)
    {
        // The configuration is read on each call rather than kept in a field, so the environment
        // in effect at call time is the one used.
        AlImmutableSdkConfiguration defaultConfiguration = (AlImmutableSdkConfiguration) AlSdkConfiguration.getConfig();
        EnrollmentService instance = AlMAHApiService
            .getServiceInstance(defaultConfiguration.getEnvironment(), EnrollmentService.class, defaultConfiguration);

            // onErrorResumeNext comes before map, so only failures of the HTTP call itself are
            // remapped. Exceptions thrown inside map reach the subscriber as they are and are
            // still logged by doOnError.
            return instance.connectedAccount(accountId, request.getIntegrationId(), new ConnectedAccountRequest(request.getIdToken()))
                .onErrorResumeNext(e -> errorMapping(e))
                .map(response ->
                {
                    // Any non-null body counts as success whatever the status code; the code is
                    // checked only when there is no body.
                    if (response.body() != null)
                    {
                        return response.body();
                    }

                    // Example: a 409 with no body becomes AlAccountConflictException, while a 422
                    // falls to the default branch with the message "422: " followed by the error
                    // body text.
                    switch (response.code())
                    {
                        case 400:
                            throw new AlInvalidIdTokenException();
                        case 500:
                            throw new AlServerException();
                        case 401:
                            throw new AlInvalidSubscriptionKeyException();
                        case 404:
                            throw new AlInvalidIntegrationIdException();
                        case 409:
                            throw new AlAccountConflictException();
                        case 415:
                            throw new AlInvalidHeadersException();
                        case 403:
                            throw new AlDeviceEncryptionKeyException();
                        default:
                            // Reading errorBody can throw IOException. In that case the
                            // IOException is logged and a bare AlAccountConnectionException
                            // without the code is thrown instead.
                            try
                            {
                                throw new AlAccountConnectionException(response.code() + ": " + ((response.errorBody() == null) ? "Unknown Error" : response.errorBody().string()));
                            }
                            catch (IOException e)
                            {
                                AlLog.e(e);
                                throw new AlAccountConnectionException();
                            }
                    }
                })
                .doOnError(AlLog::e);
    }

    /**
     * Creates an account. Only 500, 401, 409 and 403 have their own exceptions here; for example,
     * a 404 or 400 without a body becomes AlAccountCreationException with "404: " plus the error
     * body text.
     */
    public Single<CreateAccountResponse> createAccount(final AlImmutableEnrollmentCreateAccountRequest request)
    {
        AlImmutableSdkConfiguration defaultConfiguration = (AlImmutableSdkConfiguration) AlSdkConfiguration.getConfig();
        EnrollmentService instance = AlMAHApiService
            .getServiceInstance(defaultConfiguration.getEnvironment(), EnrollmentService.class, defaultConfiguration);

            // Same order as in connectedAccount: call failures are remapped first, then body and
            // status are checked, and logging comes last.
            return instance.createAccount()
                .onErrorResumeNext(e -> errorMapping(e))
                .map(response ->
                {
                    if (response.body() != null)
                    {
                        return response.body();
                    }

                    switch (response.code())
                    {
                        case 500:
                            throw new AlServerException();
                        case 401:
                            throw new AlInvalidSubscriptionKeyException();
                        case 409:
                            throw new AlAccountConflictException();
                        case 403:
                            throw new AlDeviceEncryptionKeyException();
                        default:
                            try
                            {
                                throw new AlAccountCreationException(response.code() + ": " + ((response.errorBody() == null) ? "Unknown Error" : response.errorBody().string()));
                            }
                            catch (IOException e)
                            {
                                AlLog.e(e);
                                throw new AlAccountCreationException();
                            }
                    }
                })
                .doOnError(AlLog::e);
    }

    /**
     * Registers this device by sending its uncompressed ECC public key, exported from the
     * configuration, as a hex string.
     */
    public Single<RegisterDeviceResponse> registerDevice(final AlImmutableEnrollmentRegisterDeviceRequest request)
    {
        AlImmutableSdkConfiguration defaultConfiguration = (AlImmutableSdkConfiguration) AlSdkConfiguration.getConfig();
        EnrollmentService instance = AlMAHApiService
            .getServiceInstance(defaultConfiguration.getEnvironment(), EnrollmentService.class, defaultConfiguration);

        RegisterDeviceRequest registerDeviceRequest;

        // If exporting the key fails, the failure comes back as an errored Single holding
        // AlDeviceEncryptionKeyException, not as a thrown exception, and no network call is made.
        try
        {
            byte[] hex = defaultConfiguration.exportEccDevicePublicKeyUncompressed();
            registerDeviceRequest = new RegisterDeviceRequest(Hex.toHexString(hex));
        }
        catch (final AlSecurityException e)
        {
            return Single.error(new AlDeviceEncryptionKeyException(e));
        }

        return instance.registerDevice(registerDeviceRequest)
            .onErrorResumeNext(e -> errorMapping(e))
            .map(response ->
            {
                if (response.body() != null)
                {
                    return response.body();
                }

                // 409 and 404 have no case of their own here, so they fall to
                // AlDeviceRegistrationException with the code in the message.
                switch (response.code())
                {
                    case 415:
                        throw new AlInvalidHeadersException();
                    case 500:
                        throw new AlServerException();
                    case 401:
                        throw new AlInvalidSubscriptionKeyException();
                    case 403:
                        throw new AlDeviceEncryptionKeyException();
                    default:
                        try
                        {
                            throw new AlDeviceRegistrationException(response.code() + ": " + ((response.errorBody() == null) ? "Unknown Error" : response.errorBody().string()));
                        }
                        catch (IOException e)
                        {
                            AlLog.e(e);
                            throw new AlDeviceRegistrationException();
                        }
                }
            })
            .doOnError(AlLog::e);
    }

    /**
     * Turns a failure of the HTTP call into an SDK exception. AlMAHException becomes
     * AlInvalidResponseException, and SSLPeerUnverifiedException becomes AlServerException.
     * Anything else, from any of the three calls, becomes AlDeviceRegistrationException wrapping
     * the cause. The type parameter lets it fit each caller's Single type.
     */
    private <T> Single<T> errorMapping(Throwable e)
    {
        if(e instanceof AlMAHException)
        {
            return Single.error(new AlInvalidResponseException());
        }

        if(e instanceof SSLPeerUnverifiedException)
        {
            return Single.error(new AlServerException());
        }

        return Single.error(new AlDeviceRegistrationException(e));
    }
}
