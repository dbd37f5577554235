/*
 * Looks up the rights service once, when the action is built. Each run casts the untyped request
 * to a payloads pull request and returns the Single from the service's pullPayloads.
 */
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.exceptions.AlObjects;

import io.reactivex.Single;

final class AlPayloadsPullAction implements IAlActionSingleExecution
{
    private final IAlRightsService rightsService;

    AlPayloadsPullAction()
    {
        this.rightsService = AlObjects.requireNonNull(AlSdkConfiguration.getServiceProvider().locateService(IAlRightsService.class), "Rights service must not be null");
    }

    @SuppressWarnings("unchecked")
    @Override
    public Single run(Object request)
    {
        final AlImmutablePayloadsPullRequest payloadsPullRequest =
            (AlImmutablePayloadsPullRequest) request;

        return ((AlRightsService) this.rightsService).pullPayloads(payloadsPullRequest);
    }
}
