/*
 * Hands X5 WebViewClient callbacks to an inner client given at construction. Callbacks that return
 * a value fall back to the base WebViewClient when there is no inner client. Void callbacks then
 * do nothing and never call super. Four callbacks also need a minimum Android SDK level before
 * they forward. The request-based shouldOverrideUrlLoading needs 7.0 (N). onPageCommitVisible and
 * the request-based onReceivedError and onReceivedHttpError need 6.0 (M). Below those levels they
 * go to super or are dropped.
 */
package com.cydator.sdk.gamehelper.web.pine.x5;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;

import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Forwards every callback to the wrapped client, if one is set.
 */
public class X5WebViewClientEmptyWrapper extends WebViewClient {
    private final WebViewClient inner;

    public X5WebViewClientEmptyWrapper(WebViewClient inner) {
        this.inner = inner;
    }

    @Deprecated
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The deprecated string-URL form is forwarded on every SDK level, unlike the request-based
        // overload below.
        if (inner != null) {
            return inner.shouldOverrideUrlLoading(view, url);
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Below N the base class decides even when an inner client is set, so the inner client's
        // request-based override is never consulted on older devices.
        if (inner != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0及以上
            return inner.shouldOverrideUrlLoading(view, request);
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }



    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (inner != null) {
            inner.onPageStarted(view, url, favicon);
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        if (inner != null) {
            inner.onPageFinished(view, url);
        }
    }



    @Override
    public void onLoadResource(WebView view, String url) {
        if (inner != null) {
            inner.onLoadResource(view, url);
        }
    }


    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // Below M this callback is dropped entirely. It is neither forwarded nor passed to super.
        if (inner != null  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            inner.onPageCommitVisible(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (inner != null) {
            // The inner client's response is returned as is, including null, which in
            // WebViewClient terms lets the request load normally.
            return inner.shouldInterceptRequest(view, request);
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }



    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (inner != null) {
            return inner.shouldInterceptRequest(view, url);
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }


    @Deprecated
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (inner != null) {
            // With no inner client, nothing is done here with cancelMsg or continueMsg.
            inner.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }


    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (inner != null) {
            inner.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Below M the request-based error is dropped, while the deprecated errorCode overload
        // above still forwards on every level.
        if (inner != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            inner.onReceivedError(view, request, error);
        }
    }


    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (inner != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            inner.onReceivedHttpError(view, request, errorResponse);
        }
    }


    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (inner != null) {
            inner.onFormResubmission(view, dontResend, resend);
        }
    }


    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (inner != null) {
            inner.doUpdateVisitedHistory(view, url, isReload);
        }
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (inner != null) {
            // Only the inner client decides whether to proceed or cancel through the handler. With
            // no inner client, neither is called here.
            inner.onReceivedSslError(view, handler, error);
        }
    }


    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (inner != null) {
            inner.onReceivedClientCertRequest(view, request);
        }
    }


    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (inner != null) {
            inner.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }


    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (inner != null) {
            // Returning true claims the key event from the WebView. The base fallback applies only
            // when no inner client is set.
            return inner.shouldOverrideKeyEvent(view, event);
        } else {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (inner != null) {
            inner.onUnhandledKeyEvent(view, event);
        }
    }


    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (inner != null) {
            inner.onScaleChanged(view, oldScale, newScale);
        }
    }


    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (inner != null) {
            inner.onReceivedLoginRequest(view, realm, account, args);
        }
    }

}
