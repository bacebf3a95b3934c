/*
 * Changes game speed for Ada engine games in two independent ways. hookAda uses reflection to find
 * the SurfaceView-typed field of adapter.AdaApplicationImp, then the only single-long-argument
 * method of that field's class. It uses Pine to divide that method's argument by the current smart
 * speed before each call. injectTime instead keeps a running scaled clock in the shared Mem state,
 * advancing it by each real time delta times the speed. Both read the speed from GameHelper's
 * config at call time, so a speed change takes effect without hooking again.
 */
package com.cydator.sdk.gamehelper.ada;

import android.view.SurfaceView;

import com.cydator.sdk.base.GameSpeederInnerLog;
import com.cydator.sdk.gamehelper.GameHelper;
import com.cydator.sdk.pine.PineUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import top.canyie.pine.Pine;
import top.canyie.pine.callback.MethodHook;

/**
 * Ada 引擎游戏
 */
public class AdaHook {

    /**
     * Scaled-clock state: origin is the last real time seen, modified is the scaled time handed
     * out, and modified == 0 means the clock has not started.
     */
    public static class Mem {

        public long origin = 0;
        public long modified = 0;
    }

    /**
     * Set only after a successful hook, so a failed attempt can be retried by calling hookAda
     * again.
     */
    private static boolean hasHooked = false;
    private static final Mem mem = new Mem();

    public static void hookAda() {
        GameSpeederInnerLog.i("hookAda begin");

        if (hasHooked) {
            return;
        }

        // just for init
        PineUtils.initPine();

        try {
            Class<?> adaApplicationImpClass = Class.forName("adapter.AdaApplicationImp");

            Field[] fs = adaApplicationImpClass.getDeclaredFields();

            Class<?> adaContextImplClass = null;
            GameSpeederInnerLog.i("begin find surface");
            // Takes the first declared field whose type is SurfaceView or a subclass; the field's
            // type, not its value, is what gets searched next.
            for (Field f : fs) {
                Class<?> fieldType = f.getType();
                if (SurfaceView.class.isAssignableFrom(fieldType)) {
                    adaContextImplClass = fieldType;
                    break;
                }
            }

            if (adaContextImplClass != null) {
                GameSpeederInnerLog.i("adaContextImplClass: " + adaContextImplClass);

                Method waitMethod = null;

                Method[] methods = adaContextImplClass.getDeclaredMethods();

                // the wait method is the only one taking a single long argument
                for (Method m : methods) {
                    Class<?>[] params = m.getParameterTypes();
                    if (params.length == 1) {
                        if (params[0] == long.class) {
                            // A second match ends the search and clears the result, so an
                            // ambiguous class is left unhooked rather than hooking the wrong
                            // method.
                            if (waitMethod != null) {
                                waitMethod = null;
                                GameSpeederInnerLog.e("ada has many waitMethod!!");
                                break;
                            }
                            waitMethod = m;
                        }
                    }
                }

                if (waitMethod != null) {
                    GameSpeederInnerLog.i("ada find method: " + waitMethod);
                    Pine.hook(waitMethod, new MethodHook() {
                        @Override
                        public void beforeCall(Pine.CallFrame callFrame) {
                            long origin = (long) callFrame.args[0];

                            // Example: with speed 2, a wait of 100 becomes 50. Waits of zero or
                            // less pass through unchanged, as do speeds of zero or less and a
                            // speed of exactly 1.
                            if (origin > 0) {
                                float speed = GameHelper.getInstance().getConfigWrapper().getSmartSpeed();
                                if (speed > 0 && speed != 1f) {
                                    callFrame.args[0] = (long) (origin / speed);
                                }
                            }
                        }
                    });

                    hasHooked = true;
                } else {
                    GameSpeederInnerLog.e("ada why wait method is null");
                }
            } else {
                GameSpeederInnerLog.e("ada why adaContextImplClass is null");
            }
        } catch (ClassNotFoundException e) {
            GameSpeederInnerLog.e(e);
        }
    }

    public static long injectTime(long origin) {
        float speed = GameHelper.getInstance().getConfigWrapper().getSmartSpeed();

        // The first call seeds both fields with the real time and returns it unchanged.
        if (mem.modified == 0) {
            mem.modified = origin;
            mem.origin = origin;
        } else {
            // Example: speed 2, previous real time 1000, scaled time 1000, now 1100. The diff of
            // 100 scales to 200, so 1200 is returned. A backward jump in real time is clamped to
            // 0, so the scaled clock never decreases.
            long diff = origin - mem.origin;

            float rDiff = diff * speed;

            if (rDiff < 0f) {
                rDiff = 0;
            }
            mem.origin = origin;
            mem.modified += (long) rDiff;
        }

        GameSpeederInnerLog.i("origin: " + origin + ", injected: " + mem.modified);
        return mem.modified;
    }

    private static void printStack(StackTraceElement[] trace) {
        GameSpeederInnerLog.i("stack: ");
        for (StackTraceElement traceElement : trace) {
            GameSpeederInnerLog.i("\t" + traceElement);
        }
    }

    private void testByMilliseconds() {
    }

}
