package com.cydator.sdk.gamehelper.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * Both references are weak, so this object keeps neither the view nor the client alive.
 */
public class WebItemWrapper {
    private WeakReference<WebView> webViewWeakReference;
    private WeakReference<WebViewClient> clientWeakReference;
}
