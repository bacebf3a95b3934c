package com.cydator.sdk.pine;

import com.cydator.sdk.base.GameSpeederInnerLog;

import top.canyie.pine.Pine;

public class PineUtils {
    public static synchronized void initPine() {
        // Checked under the class lock, so ensureInitialized runs at most until it first succeeds.
        if (Pine.isInitialized()) {
            return;
        }
        try {
            Pine.ensureInitialized();
        } catch (Throwable e) {
            // A failure is only logged. The app keeps running without Pine.
            GameSpeederInnerLog.e("pine init failed: " + e);
        }
    }
}
