/*
 * Runs a JavaScript string in a LayaAir native runtime by reflectively calling the static
 * ConchJNI.RunJS on the caller's thread.
 */
package com.cydator.sdk.gamehelper;

import android.util.Log;

import com.cydator.sdk.base.GameSpeederInnerLog;

import java.lang.reflect.Method;

public class LayaWrapper {

    public static void evalString(String script) {
        try {
            Class layaConchJNI = Class.forName("layaair.game.browser.ConchJNI");
            Method method_layaConchJNI_evalString = layaConchJNI.getMethod("RunJS", String.class);
            method_layaConchJNI_evalString.invoke(null, script);
            GameSpeederInnerLog.i("evalString finish, script: " + script);
        } catch (Exception e) {
            // Missing classes or a failed invocation are logged and swallowed.
            GameSpeederInnerLog.e(Log.getStackTraceString(e));
        }
    }
}
