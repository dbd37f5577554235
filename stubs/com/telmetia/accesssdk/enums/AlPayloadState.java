// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.enums.AlPayloadState, the steps of handing a credential payload to a device.
package com.telmetia.accesssdk.enums;

public enum AlPayloadState
{
    CONNECTED,
    ACCESS_SUCCESS,
    ACCESS_FAIL
}
