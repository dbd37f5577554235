// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.enums.AlDeviceType, the kinds of access device a search looks for.
package com.telmetia.accesssdk.enums;

public enum AlDeviceType
{
    BLE_Platinum
}
