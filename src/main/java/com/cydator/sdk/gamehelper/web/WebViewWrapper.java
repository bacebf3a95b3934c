/*
 * Holds one IWebView and drives a page-side speed control by loading javascript: URLs that call
 * window.setSpeed and window.setEnable. init must run first with a non-null view; until then both
 * calls do nothing. A null init returns early and leaves any earlier view in place.
 */
package com.cydator.sdk.gamehelper.web;

import com.cydator.sdk.base.GameSpeederInnerLog;

import java.util.Locale;

public class WebViewWrapper<T extends IWebView> {
    private T webView;

    public T get() {
        return this.webView;
    }

    public void init(final T webView) {
        GameSpeederInnerLog.i("init called with webView: " + webView);
        if (webView == null) {
            return;
        }
        // JavaScript is enabled before the view is stored, so the later javascript: URLs can run.
        webView.setJavaScriptEnabled();
        this.webView = webView;
    }

    public void setSpeed(float speed) {
        final T webView = get();
        GameSpeederInnerLog.d("setSpeed with webView: " + webView);
        if (webView == null) {
            return;
        }
        // Locale.US keeps a dot as the decimal separator, and %f prints six decimals, so 1.5 loads
        // javascript:window.setSpeed(1.500000);
        webView.loadUrl(String.format("javascript:%s", String.format(Locale.US,
            "window.setSpeed(%f);", speed)));
    }

    public void setEnable(boolean enable) {
        final T webView = get();
        if (webView == null) {
            return;
        }
        webView.loadUrl(String.format("javascript:%s", String.format(Locale.US,
            "window.setEnable(%s);", enable ? "true" : "false")));
    }
}
