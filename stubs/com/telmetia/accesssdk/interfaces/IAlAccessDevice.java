// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.interfaces.IAlAccessDevice, an access device a search found.
package com.telmetia.accesssdk.interfaces;

import com.telmetia.accesssdk.models.AlDevice;

public interface IAlAccessDevice
{
    AlDevice getCurrentDevice();
}
