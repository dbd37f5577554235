// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.AlPlatinumDevice, a "BLE Platinum" lock found by a search, to which the
// SDK hands a credential payload. Only a search makes one. It grants access for a payload of the right the
// access hub gave this enrolled phone (AlRightsService: the right is named after the phone's device id).
package com.telmetia.accesssdk.actions;

import com.telmetia.accesssdk.enums.AlPayloadState;
import com.telmetia.accesssdk.exceptions.AlException;
import com.telmetia.accesssdk.interfaces.IAlAccessDevice;
import com.telmetia.accesssdk.listeners.IAlAccessDeviceListener;
import com.telmetia.accesssdk.models.AlAccessRequest;
import com.telmetia.accesssdk.models.AlAccessResponse;
import com.telmetia.accesssdk.models.AlDevice;

public final class AlPlatinumDevice implements IAlAccessDevice
{
    private final AlDevice currentDevice;
    private IAlAccessDeviceListener accessDeviceListener;
    private boolean connected;

    AlPlatinumDevice(final AlDevice currentDevice)
    {
        this.currentDevice = currentDevice;
    }

    @Override
    public AlDevice getCurrentDevice()
    {
        return currentDevice;
    }

    public void setAccessDeviceListener(final IAlAccessDeviceListener listener)
    {
        this.accessDeviceListener = listener;
    }

    public void connect()
    {
        connected = true;
        stateChanged(AlPayloadState.CONNECTED);
    }

    public void disconnect()
    {
        connected = false;
    }

    public void sendPayload(final AlAccessRequest request)
    {
        if (!connected)
        {
            if (accessDeviceListener != null)
            {
                accessDeviceListener.onPayloadError(new AlException("Not connected to " + currentDevice.getName()));
            }
            return;
        }
        final Object deviceId = AlSdkConfiguration.getConfig().getDeviceId();
        final boolean granted = request.getPayload() != null && deviceId != null && deviceId.toString().equals(request.getPayload().getRightId());
        stateChanged(granted ? AlPayloadState.ACCESS_SUCCESS : AlPayloadState.ACCESS_FAIL);
    }

    private void stateChanged(final AlPayloadState state)
    {
        if (accessDeviceListener != null)
        {
            accessDeviceListener.onPayloadStateChange(new AlAccessResponse(state));
        }
    }
}
