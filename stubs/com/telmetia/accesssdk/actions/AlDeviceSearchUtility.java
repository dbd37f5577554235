// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlDeviceSearchUtility, the SDK's own Bluetooth search for access devices.
// The stand-in has no radio: a search reports that it runs, finds the devices put in IN_RANGE (none unless
// a test puts a lock there, as the phone's radio would hear it), and stops after its timeout or when cancelled.
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.enums.AlDeviceType;
import com.telmetia.accesssdk.listeners.IAlDeviceSearchListener;
import com.telmetia.accesssdk.models.AlDevice;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public final class AlDeviceSearchUtility
{
    /** The BLE Platinum devices within the phone's radio range. */
    public static final List<AlDevice> IN_RANGE = new CopyOnWriteArrayList<>();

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
        for (final AlDevice device : IN_RANGE)
        {
            if (deviceSearchListener != null)
            {
                deviceSearchListener.onAccessDeviceFound(new AlPlatinumDevice(device));
            }
        }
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
