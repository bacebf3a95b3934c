/*
 * Adapts a Tencent X5 WebView to the IWebView interface. It holds the view only through a weak
 * reference, so the adapter does not keep the view alive. Each call quietly does nothing once the
 * view has been collected.
 */
package com.cydator.sdk.gamehelper.web.pine.x5;

import com.cydator.sdk.gamehelper.web.IWebView;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

public class X5WebView implements IWebView {

    private final WeakReference<WebView> webViewRef;

    public X5WebView(WebView webView) {
        webViewRef = new WeakReference<WebView>(webView);
    }

    @Override
    public void setJavaScriptEnabled() {
        WebView webView = webViewRef.get();
        if (webView == null) {
            return;
        }
        if (webView.getSettings() != null) {
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }

    @Override
    public void loadUrl(String url) {
        WebView webView = webViewRef.get();
        if (webView == null) {
            return;
        }

        webView.loadUrl(url);
    }

    @Override
    public Object getReal() {
        // This returns null after the view has been collected, so callers must check the result.
        return webViewRef.get();
    }
}
