package com.cydator.sdk.gamehelper.web.pine;

import com.cydator.sdk.gamehelper.web.base.IWebHooker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class X5WebHookHelper implements IWebHooker {
    private static X5WebHookHelper _inst;

    /**
     * Lazy double-checked singleton holding no state; all calls go to the X5 hook.
     */
    public static X5WebHookHelper inst() {
        if (_inst == null) {
            synchronized (X5WebHookHelper.class) {
                if (_inst == null) {
                    _inst = new X5WebHookHelper();
                }
            }
        }
        return _inst;
    }

    private X5WebHookHelper() {
    }

    /**
     * Resolves the X5 hook reflectively on every call. If the class or its inst method is absent,
     * it throws RuntimeException, so every method of this class fails without X5.
     */
    private IWebHooker getInner() {
        try {
            Class<?> clazz = Class.forName("com.cydator.sdk.gamehelper.web.pine.x5.X5WebHook");
            Method inst = clazz.getMethod("inst");

            return (IWebHooker) inst.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getCount() {
        return getInner().getCount();
    }

    @Override
    public void setSpeed(float speed) {
        getInner().setSpeed(speed);
    }

    @Override
    public void setEnable(boolean enable) {
        getInner().setEnable(enable);
    }
}
