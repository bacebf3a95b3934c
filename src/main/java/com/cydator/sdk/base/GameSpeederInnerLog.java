/*
 * Writes Android log lines under GameSpeederLog.TAG. Logging starts enabled only when the
 * speedgearlib BuildConfig.DEBUG flag is true; enableLog switches it on for the rest of the
 * process, and nothing switches it off. This switch is separate from GameSpeederLog's.
 */
package com.cydator.sdk.base;

import android.util.Log;

import com.cydator.sdk.speedgearlib.lib.BuildConfig;

public class GameSpeederInnerLog {

    private static boolean enableLog = BuildConfig.DEBUG;

    public static void w(String msg) {
        if (isEnable()) {
            Log.w(GameSpeederLog.TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isEnable()) {
            Log.i(GameSpeederLog.TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isEnable()) {
            Log.d(GameSpeederLog.TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isEnable()) {
            Log.e(GameSpeederLog.TAG, msg);
        }
    }

    public static void e(Exception e) {
        e(Log.getStackTraceString(e));
    }

    public static void enableLog() {
        enableLog = true;
    }

    private static boolean isEnable() {
        return enableLog;
    }

}
