/*
 * Passes tag and message unchanged to android.util.Log at debug or error level; the three-argument
 * form also logs the throwable's stack trace.
 */
package com.chat.android.app.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, so every log line of the app goes through one place.
 */
public class MyLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
