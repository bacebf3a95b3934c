package com.lanrinex.nanobox.log;

import android.util.Log;

public class NaNoLog {
    public static final String TAG = "NaNoSDK";

    /**
     * d takes any tag; i always logs under TAG.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
