/*
 * Thin static wrappers around android.util.Log: every debug-style alias ends in log(tag, msg),
 * which writes at debug level, and the i/info pair writes at info level. Variants without a tag
 * use the shared TAG. String.valueOf turns a null message into the text "null", so Log never
 * receives a null message.
 */
package com.solsatec.androidclient.util;

import android.util.Log;

/**
 * Static log helpers; every variant writes through android.util.Log.
 */
public class Logger {

    private static final String TAG = "androidclient";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        log(tag, msg);
    }

    public static void logWithKey(String key, String msg) {
        log(key, msg);
    }

    public static void logValue(String key, String value) {
        log(key, value);
    }

    public static void logMessage(String msg) {
        log(TAG, msg);
    }

    public static void print(String msg) {
        log(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }
}
