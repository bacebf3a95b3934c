/*
 * Forwards each WebChromeClient callback it overrides to a wrapped client, so another client can
 * sit in front of an existing one. Every override first checks whether a wrapped client exists; if
 * so it delegates with the same arguments and, where the callback returns a value, hands that
 * value back unchanged. With no wrapped client, void callbacks do nothing and value-returning
 * callbacks fall back to the WebChromeClient base behaviour, so the wrapper then acts as a default
 * client. The wrapped client is fixed when the wrapper is built.
 */
package com.cydator.sdk.gamehelper.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public class WebChromeClientEmptyWrapper extends WebChromeClient {
    /**
     * Wrapped client that receives every callback; it may be null, and the checks in each method
     * then skip delegation. Being final, it cannot be swapped later.
     */
    private final WebChromeClient real;

    /**
     * Accepts null without complaint; the null case is handled per call rather than here.
     */
    public WebChromeClientEmptyWrapper(WebChromeClient real) {
        this.real = real;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Void callbacks like this one become no-ops when there is no wrapped client.
        if (this.real != null) {
            this.real.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (this.real != null) {
            this.real.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (this.real != null) {
            this.real.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if (this.real != null) {
            this.real.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The two onShowCustomView overloads are forwarded separately, so the wrapped client sees
        // whichever one WebView actually calls.
        if (this.real != null) {
            this.real.onShowCustomView(view, callback);
        }
    }

    @Deprecated
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        if (this.real != null) {
            this.real.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (this.real != null) {
            this.real.onHideCustomView();
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The boolean tells WebView whether a new window will be supplied through resultMsg, so
        // the wrapped client's answer is passed back untouched; without one, the base
        // implementation decides.
        if (this.real != null) {
            return this.real.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onRequestFocus(WebView view) {
        if (this.real != null) {
            this.real.onRequestFocus(view);
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (this.real != null) {
            this.real.onCloseWindow(window);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // True here means the client handles the dialog and must confirm or cancel result itself;
        // the base fallback lets WebView show its own dialog.
        if (this.real != null) {
            return this.real.onJsAlert(view, url, message, result);
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (this.real != null) {
            return this.real.onJsConfirm(view, url, message, result);
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Same contract as onJsAlert, with defaultValue passed through so the wrapped client can
        // prefill its prompt.
        if (this.real != null) {
            return this.real.onJsPrompt(view, url, message, defaultValue, result);
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        if (this.real != null) {
            return this.real.onJsBeforeUnload(view, url, message, result);
        }
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Deprecated
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        if (this.real != null) {
            // Forwarded only; the quota decision is left to the wrapped client through
            // quotaUpdater.
            this.real.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (this.real != null) {
            // The callback is handed over unchanged; answering the permission prompt is up to the
            // wrapped client.
            this.real.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        if (this.real != null) {
            this.real.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The request object passes through as is; granting or denying it is the wrapped client's
        // job.
        if (this.real != null) {
            this.real.onPermissionRequest(request);
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        if (this.real != null) {
            this.real.onPermissionRequestCanceled(request);
        }
    }

    @Override
    @Deprecated
    public boolean onJsTimeout() {
        if (this.real != null) {
            return this.real.onJsTimeout();
        }
        return super.onJsTimeout();
    }

    @Deprecated
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        if (this.real != null) {
            // Both console-message overloads are forwarded independently, so a wrapped client
            // overriding only one still receives it.
            this.real.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (this.real != null) {
            // The returned flag says whether the message was handled, and the wrapped client's
            // choice reaches WebView unchanged.
            return this.real.onConsoleMessage(consoleMessage);
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        if (this.real != null) {
            // Whatever the wrapped client returns, including null, is passed on; only a missing
            // client uses the base poster.
            return this.real.getDefaultVideoPoster();
        }
        return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (this.real != null) {
            return this.real.getVideoLoadingProgressView();
        }
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        if (this.real != null) {
            // The callback is forwarded, so filling in history is left to the wrapped client.
            this.real.getVisitedHistory(callback);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The boolean says whether the client took ownership of filePathCallback; returning it
        // unchanged lets WebView know whether to expect a call on that callback.
        if (this.real != null) {
            return this.real.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
