// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.enums.IAlSdkEnvironment, the access hub environment the SDK talks to.
package com.telmetia.accesssdk.enums;

public interface IAlSdkEnvironment
{
}
