/*
 * Wraps android.util.Log so the game logs under the fixed "EnchantedRealm" tag, or under a tag the
 * caller gives. Each message goes through String.valueOf, so a null message is logged as "null"
 * rather than passed to Log as null.
 */
package com.elravo.enchantedrealm.util;

import android.util.Log;

/**
 * The game's logger over android.util.Log, with a default tag.
 */
public final class MtLog {
    public static final String TAG = "EnchantedRealm";

    private MtLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /** Logs the throwable with its stack trace. */
    public static void ex(Throwable tr) {
        // The throwable's toString is the message, and Log.e appends its stack trace. A null
        // throwable logs "null" with no trace.
        Log.e(TAG, String.valueOf(tr), tr);
    }
}
