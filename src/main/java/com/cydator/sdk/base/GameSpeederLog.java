/*
 * Logs under tag "sg" only after enableLog has been called; logging starts off, cannot be switched
 * back off, and shares its tag with GameSpeederInnerLog.
 */
package com.cydator.sdk.base;

import android.util.Log;

public class GameSpeederLog {

    public static final String TAG = "sg";
    private static boolean enable = false;

    public static void enableLog() {
        enable = true;
    }

    public static void d(String msg) {
        if (!enable) return;
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (!enable) return;
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        if (!enable) return;
        Log.e(TAG, msg);
    }

}
