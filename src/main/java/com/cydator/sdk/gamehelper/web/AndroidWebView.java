/*
 * Adapts an Android WebView to IWebView through a weak reference, so this adapter never keeps the
 * view alive. Once the WebView is garbage collected, both setters silently do nothing and getReal
 * returns null.
 */
package com.cydator.sdk.gamehelper.web;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class AndroidWebView implements IWebView {
    private final WeakReference<WebView> webViewRef;

    public AndroidWebView(WebView webView) {
        webViewRef = new WeakReference<WebView>(webView);
    }

    @Override
    public void setJavaScriptEnabled() {
        // Read the reference once into a local so the null check and the call act on the same
        // object.
        final WebView webView = this.webViewRef.get();
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void loadUrl(String url) {
        final WebView webView = this.webViewRef.get();
        if (webView == null) {
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public Object getReal() {
        return this.webViewRef.get();
    }
}
