package com.cydator.sdk.gamehelper.web.pine;

import com.cydator.sdk.base.GameSpeederInnerLog;
import com.cydator.sdk.pine.PineUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import top.canyie.pine.Pine;
import top.canyie.pine.PineConfig;

public class WebPineHook {
    static {
        // Pine debug flags are set when the class loads, before any hook is installed.
        PineConfig.debug = true;
        PineConfig.debuggable = true;
    }

    /**
     * Not synchronized. The flag is set before any work, so a failed init is never retried.
     */
    private static boolean initialized = false;
    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            PineUtils.initPine();
            // If Pine failed to start, no hooks are installed at all.
            if (!Pine.isInitialized()) {
                return;
            }

            // init x5 webview
            if (WebUtils.hasX5()) {
                try {
                    // Loaded by name, so the X5 hook class is only touched when X5 is present. A
                    // missing inst or init method reaches the outer catch, which skips the Android
                    // hook.
                    Class<?> x5WebHookClass = Class.forName("com.cydator.sdk.gamehelper.web.pine.x5.X5WebHook");

                    Method inst = x5WebHookClass.getDeclaredMethod("inst");
                    Method init = x5WebHookClass.getMethod("init");

                    Object x5WebHook = inst.invoke(null);
                    init.invoke(x5WebHook);
                } catch (ClassNotFoundException | InvocationTargetException | IllegalAccessException e) {
                    GameSpeederInnerLog.e(e);
                }

            }


            // init android webview
            AndroidWebHook.inst().init();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }
}
