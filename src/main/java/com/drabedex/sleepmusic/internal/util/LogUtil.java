/*
 * Writes messages to logcat under one shared tag: log at debug level, print at info.
 */
package com.drabedex.sleepmusic.internal.util;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {
    private static final String TAG = "sleepmusic";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }
}
