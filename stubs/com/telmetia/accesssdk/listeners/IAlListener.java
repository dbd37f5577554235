// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.accesssdk.listeners.IAlListener, the result of an SDK call.
package com.telmetia.accesssdk.listeners;

public interface IAlListener<T>
{
    void onSuccess(T data);

    void onError(Throwable throwable);
}
