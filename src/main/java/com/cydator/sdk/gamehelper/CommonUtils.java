package com.cydator.sdk.gamehelper;

import android.os.Handler;
import android.os.Looper;

public class CommonUtils {
    /**
     * Bound to the main looper when the class loads, so post works from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the runnable on the main thread. */
    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
