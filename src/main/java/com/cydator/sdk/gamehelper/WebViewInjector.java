/*
 * Passes speed and enable settings on to the hook for system WebViews and, when WebUtils reports
 * X5 present, to the X5 WebView hook. shouldHook reports whether either hook currently tracks at
 * least one view. Every X5 call is guarded by a fresh hasX5 check.
 */
package com.cydator.sdk.gamehelper;

import com.cydator.sdk.base.GameSpeederInnerLog;
import com.cydator.sdk.base.GameSpeederLog;
import com.cydator.sdk.gamehelper.web.pine.AndroidWebHook;
import com.cydator.sdk.gamehelper.web.pine.WebUtils;
import com.cydator.sdk.gamehelper.web.pine.X5WebHookHelper;

import java.util.Locale;

public class WebViewInjector {

    public WebViewInjector() {

    }

    /**
     * True if any system WebView is tracked, or X5 is available and tracks at least one view;
     * otherwise false.
     */
    public boolean shouldHook() {
        if (AndroidWebHook.inst().getCount() > 0) {
            return true;
        }

        if (WebUtils.hasX5()) {
            if (X5WebHookHelper.inst().getCount() > 0) {
                return true;
            }
        }
        return false;
    }

    public void setEnable(boolean enable) {
        AndroidWebHook.inst().setEnable(enable);

        if (WebUtils.hasX5()) {
            X5WebHookHelper.inst().setEnable(enable);
        }
    }

    /**
     * The system hook always receives the speed, even with zero tracked views; the X5 hook
     * receives it only when X5 is present.
     */
    public void setSpeed(float speed) {
        GameSpeederInnerLog.i(String.format(Locale.US, "setSpeed(%f), hasX5: %b, webview count: %d",
                speed, WebUtils.hasX5(), AndroidWebHook.inst().getCount()));
        AndroidWebHook.inst().setSpeed(speed);
        if (WebUtils.hasX5()) {
            GameSpeederLog.i("x5 webview size: " + X5WebHookHelper.inst().getCount());
            X5WebHookHelper.inst().setSpeed(speed);
        }
    }
}
