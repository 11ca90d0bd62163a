package com.sdk.util;

import android.util.Log;

/**
 * Log wrapper for the SDK bridge.
 */
public class Logger {
    private static final String TAG = "SDKUtils";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
