// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.listeners.IAlDeviceSearchListener, the progress of a search for access devices.
package com.telmetia.accesssdk.listeners;

import com.telmetia.accesssdk.interfaces.IAlAccessDevice;

public interface IAlDeviceSearchListener
{
    void onScanStateChange(boolean isScanning);

    void onAccessDeviceFound(IAlAccessDevice device);

    void onError(Throwable throwable);
}
