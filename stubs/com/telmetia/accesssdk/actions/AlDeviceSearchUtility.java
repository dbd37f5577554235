// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlDeviceSearchUtility, the SDK's own Bluetooth search for access devices.
// The stand-in has no radio: a search reports that it runs, finds no device, and stops after its timeout
// or when cancelled.
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.enums.AlDeviceType;
import com.telmetia.accesssdk.listeners.IAlDeviceSearchListener;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public final class AlDeviceSearchUtility
{
    private IAlDeviceSearchListener deviceSearchListener;
    private Disposable search;

    public void setDeviceSearchListener(final IAlDeviceSearchListener listener)
    {
        this.deviceSearchListener = listener;
    }

    public void searchForDevices(final AlDeviceType[] deviceTypes, final int timeoutInSeconds)
    {
        stop();
        scanStateChanged(true);
        search = Completable.timer(timeoutInSeconds, TimeUnit.SECONDS).subscribe(() -> scanStateChanged(false));
    }

    public void cancelSearch(final AlDeviceType[] deviceTypes)
    {
        if (stop())
        {
            scanStateChanged(false);
        }
    }

    private boolean stop()
    {
        final boolean running = search != null && !search.isDisposed();
        if (search != null)
        {
            search.dispose();
        }
        return running;
    }

    private void scanStateChanged(final boolean isScanning)
    {
        if (deviceSearchListener != null)
        {
            deviceSearchListener.onScanStateChange(isScanning);
        }
    }
}
