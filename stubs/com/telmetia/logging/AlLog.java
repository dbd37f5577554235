// Stand-in for the lock maker's Telmetia SDK, which no package registry serves:
// com.telmetia.logging.AlLog, the SDK's error log.
package com.telmetia.logging;

import android.util.Log;

public final class AlLog
{
    private static final String TAG = "AlLog";

    private AlLog()
    {
    }

    public static void e(final Throwable throwable)
    {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
