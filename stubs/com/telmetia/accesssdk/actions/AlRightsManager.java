// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlRightsManager, pulls the enrolled phone's access rights and, through the
// project's AlPayloadsPullAction, the credential payloads of a right.
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.listeners.IAlListener;
import com.telmetia.accesssdk.models.AlPullPayloadsRequest;
import com.telmetia.accesssdk.models.AlPullPayloadsResponse;
import com.telmetia.accesssdk.models.AlPullRightsRequest;
import com.telmetia.accesssdk.models.AlPullRightsResponse;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public final class AlRightsManager
{
    private IAlListener<AlPullRightsResponse> pullAccessRightsListener;
    private IAlListener<AlPullPayloadsResponse> pullAccessPayloadsListener;

    public void setPullAccessRightsListener(final IAlListener<AlPullRightsResponse> listener)
    {
        this.pullAccessRightsListener = listener;
    }

    public void setPullAccessPayloadsListener(final IAlListener<AlPullPayloadsResponse> listener)
    {
        this.pullAccessPayloadsListener = listener;
    }

    public void pullAccessRights(final AlPullRightsRequest request)
    {
        final AlRightsService rightsService = (AlRightsService) AlSdkConfiguration.getServiceProvider().locateService(IAlRightsService.class);
        deliver(rightsService.pullRights(), pullAccessRightsListener);
    }

    @SuppressWarnings("unchecked")
    public void pullAccessPayloads(final AlPullPayloadsRequest request)
    {
        deliver(Single.defer(() -> (Single<AlPullPayloadsResponse>) new AlPayloadsPullAction().run(new AlImmutablePayloadsPullRequest(request))),
            pullAccessPayloadsListener);
    }

    private static <T> void deliver(final Single<T> result, final IAlListener<T> listener)
    {
        result.subscribeOn(Schedulers.io()).subscribe(data ->
        {
            if (listener != null) listener.onSuccess(data);
        }, throwable ->
        {
            if (listener != null) listener.onError(throwable);
        });
    }
}
