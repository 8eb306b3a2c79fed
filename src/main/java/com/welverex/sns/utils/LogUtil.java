package com.welverex.sns.utils;

import android.util.Log;

/**
 * log writes info lines under the fixed tag "sns", prefixed with the method name; d logs at debug
 * under the caller's tag.
 */
public class LogUtil {
    private static final String TAG = "sns";

    public static void log(String method, String msg) {
        Log.i(TAG, method + " " + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
