/*
 * Forwards each WebViewClient callback it overrides to an inner client, falling back to base
 * WebViewClient behaviour when there is none: void callbacks become no-ops and value-returning
 * ones return the base result. Four callbacks also require a minimum Android API level before they
 * are forwarded; below it they are treated as if no inner client existed. For example, on API 23
 * shouldOverrideUrlLoading with a WebResourceRequest returns the base result even when an inner
 * client is set.
 */
package com.cydator.sdk.gamehelper.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientEmptyWrapper extends WebViewClient {
    /**
     * Inner client; may be null, and final so it cannot change after construction.
     */
    private final WebViewClient inner;

    public WebViewClientEmptyWrapper(WebViewClient inner) {
        this.inner = inner;
    }

    @Deprecated
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The deprecated String overload is forwarded whenever an inner client exists, with no
        // API-level check.
        if (this.inner != null) {
            return this.inner.shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Forwarded only on API 24 (N) and above; otherwise the base result is returned even if an
        // inner client is present.
        if (this.inner != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return this.inner.shouldOverrideUrlLoading(view, request);
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (this.inner != null) {
            this.inner.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.inner != null) {
            this.inner.onPageFinished(view, url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (this.inner != null) {
            this.inner.onLoadResource(view, url);
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // Forwarded only on API 23 (M) and above; on older devices the callback is dropped.
        if (this.inner != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.inner.onPageCommitVisible(view, url);
        }
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Neither shouldInterceptRequest overload is version-gated; a non-null response makes
        // WebView use it instead of loading the resource itself.
        if (this.inner != null) {
            return this.inner.shouldInterceptRequest(view, url);
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (this.inner != null) {
            return this.inner.shouldInterceptRequest(view, request);
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Deprecated
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (this.inner != null) {
            this.inner.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (this.inner != null) {
            this.inner.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The WebResourceRequest form of onReceivedError is forwarded only on API 23 and above,
        // while the deprecated form above is forwarded on any level.
        if (this.inner != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.inner.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Also gated on API 23, so HTTP error reports reach the inner client only on those
        // devices.
        if (this.inner != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.inner.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (this.inner != null) {
            this.inner.onFormResubmission(view, dontResend, resend);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (this.inner != null) {
            this.inner.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (this.inner != null) {
            // The SslErrorHandler goes to the inner client unchanged, which decides whether to
            // proceed or cancel.
            this.inner.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (this.inner != null) {
            this.inner.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (this.inner != null) {
            this.inner.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (this.inner != null) {
            // A true result tells WebView the inner client consumed the key event, so the value is
            // returned as is.
            return this.inner.shouldOverrideKeyEvent(view, event);
        }
        return super.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (this.inner != null) {
            this.inner.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (this.inner != null) {
            this.inner.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (this.inner != null) {
            // Login requests are forwarded unchanged; there is no version check or return value.
            this.inner.onReceivedLoginRequest(view, realm, account, args);
        }
    }
}
