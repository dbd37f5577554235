// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.actions.IAlRightsService, the rights service the service provider locates.
package com.telmetia.accesssdk.actions;

interface IAlRightsService
{
}
