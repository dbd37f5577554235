// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.listeners.IAlAccessDeviceListener, the progress of handing a payload to a device.
package com.telmetia.accesssdk.listeners;

import com.telmetia.accesssdk.models.AlAccessResponse;

public interface IAlAccessDeviceListener
{
    void onPayloadStateChange(AlAccessResponse payloadState);

    void onPayloadError(Throwable throwable);

    void onPayloadTimeout(AlAccessResponse alPayloadState);
}
