/*
 * Runs a JavaScript string in a Cocos2d-x JS runtime that is looked up by reflection at run time,
 * so the host app needs no compile-time link to that engine.
 */
package com.cydator.sdk.gamehelper;

import android.util.Log;

import com.cydator.sdk.base.GameSpeederInnerLog;

import java.lang.reflect.Method;

public class Coco2dJsWrapper {

    public static void evalString(String script) {
        try {
            Class classCocos2dxJavascriptJavaBridge = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
            Class classCocos2dxHelper = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");

            Method method_Cocos2dxHelper_runOnGLThread = classCocos2dxHelper.getMethod("runOnGLThread", Runnable.class);
            Method method_Cocos2dxJavascriptJavaBridge_evalString = classCocos2dxJavascriptJavaBridge.getMethod("evalString", String.class);

            // evalString is queued onto the engine's GL thread instead of being called on the
            // caller's thread, so the log line after this marks queuing, not execution.
            method_Cocos2dxHelper_runOnGLThread.invoke(null, (Runnable) () -> {
                try {
                    method_Cocos2dxJavascriptJavaBridge_evalString.invoke(null, script);
                } catch (Exception e) {
                    GameSpeederInnerLog.e(e);
                }
            });
            GameSpeederInnerLog.i("evalString finish, script: " + script);
        } catch (Exception e) {
            // Any failure, including the engine classes being absent, is only logged and the
            // method returns normally.
            GameSpeederInnerLog.e(Log.getStackTraceString(e));
        }
    }
}
