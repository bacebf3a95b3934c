package com.cydator.sdk.gamehelper.web.pine.x5;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cydator.sdk.base.GameSpeederInnerLog;
import com.cydator.sdk.gamehelper.GameHelper;
import com.cydator.sdk.gamehelper.web.UrlFilter;
import com.cydator.sdk.gamehelper.web.WebViewWrapper;
import com.cydator.sdk.gamehelper.web.base.WebViewBaseHooker;
import com.cydator.sdk.gamehelper.web.pine.RequestInterceptor;
import com.cydator.sdk.gamehelper.web.pine.WebHookUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import top.canyie.pine.Pine;
import top.canyie.pine.callback.MethodHook;

/**
 * The X5 twin of AndroidWebHook: loaded by name (only when X5 is present), it wraps each X5 web
 * view's client so that page requests are fetched again with the speed script injected.
 */
public class X5WebHook extends WebViewBaseHooker<X5WebView> {
    private static final UrlFilter urlFilter = UrlFilter.inst();
    private static final X5WebHook _inst = new X5WebHook();
    /**
     * Matched against the whole URL with String.matches. Pages that match are never fetched again.
     */
    private static final List<String> skipRegex = Arrays.asList(
            "https://game\\.example/select.*",
            "https?://.*/js_error?.*"
    );

    public static X5WebHook inst() {
        return _inst;
    }

    private X5WebHook() {
    }

    @Override
    public void init() {
        try {
            // Records the URL and wraps the current client before the load starts, so a view that
            // never calls setWebViewClient is still covered.
            Pine.hook(WebView.class.getDeclaredMethod("loadUrl", String.class), new MethodHook() {
                @Override
                public void beforeCall(Pine.CallFrame callFrame) {
                    urlFilter.addHtmlUrl((String) callFrame.args[0]);
                    WebView webView = (WebView) callFrame.thisObject;
                    WebViewClient client = webView.getWebViewClient();
                    // The wrapper check stops the hooked setWebViewClient below from wrapping the
                    // wrapper again.
                    if (!(client instanceof X5WebViewClientEmptyWrapper)) {
                        webView.setWebViewClient(initWebViewClientWithCheck(webView, client));
                    }
                }
            });
            // Replaces the argument, so the view stores the wrapper instead of the game's client.
            Pine.hook(WebView.class.getDeclaredMethod("setWebViewClient", WebViewClient.class), new MethodHook() {
                @Override
                public void beforeCall(Pine.CallFrame callFrame) {
                    WebViewClient client = (WebViewClient) callFrame.args[0];
                    if (!(client instanceof X5WebViewClientEmptyWrapper)) {
                        callFrame.args[0] = initWebViewClientWithCheck((WebView) callFrame.thisObject, client);
                    }
                }
            });
        } catch (Exception e) {
            // A method that cannot be found or hooked is rethrown unchecked to the caller of init.
            throw new RuntimeException(e);
        }
    }

    /** As AndroidWebHook.initWebViewClientWithCheck, for X5 web views. */
    public static WebViewClient initWebViewClientWithCheck(final WebView webView, WebViewClient client) {
        // A view already in items gets its client back unwrapped, so each view has one entry and
        // only its first client is wrapped.
        if (client instanceof X5WebViewClientEmptyWrapper) {
            return client;
        }
        for (WebViewWrapper<X5WebView> item : inst().items) {
            X5WebView x5WebView = item.get();
            if (x5WebView != null && x5WebView.getReal() == webView) {
                return client;
            }
        }
        // Registered in items before init, so a nested call during init finds the view and does
        // not add it twice.
        final WebViewWrapper<X5WebView> webViewWrapper = new WebViewWrapper<>();
        inst().items.add(webViewWrapper);
        webViewWrapper.init(new X5WebView(webView));

        return new X5WebViewClientEmptyWrapper(client) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start counts as a page URL for shouldInjectUrl.
                urlFilter.addHtmlUrl(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl() != null) {
                    urlFilter.addHtmlUrl(request.getUrl().toString());
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    // With no URL there is nothing to match, so the view loads normally.
                    if (request == null || request.getUrl() == null) {
                        return null;
                    }
                    // A response from the game's own client wins, and only its HTML gets the
                    // script.
                    WebResourceResponse originRst = super.shouldInterceptRequest(view, request);
                    if (originRst != null) {
                        return injectByResponse(originRst);
                    }
                    String url = request.getUrl().toString();
                    // Only GET requests seen as page navigations and not on the skip or pass lists
                    // are fetched again here.
                    if (!firstFilter(request, url) || !urlFilter.shouldInjectUrl(url)) {
                        return null;
                    }
                    // Fetched again with the page's cookies and request headers. A null result
                    // leaves the load to the view.
                    WebHookUtils.CommonWebResourceResponse resp = WebHookUtils.doInject(webView.getContext(),
                            CookieManager.getInstance().getCookie(url), url, request.getRequestHeaders());
                    if (resp == null) {
                        return null;
                    }
                    // Pushed on the main thread after 1000 ms. It is skipped only when the speed
                    // is 1 and speed is enabled.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        GameHelper.ConfigWrapper configWrapper = GameHelper.getInstance().getConfigWrapper();
                        if (!(configWrapper.getSpeed() == 1 && configWrapper.isEnable())) {
                            webViewWrapper.setSpeed(configWrapper.getSpeed());
                            webViewWrapper.setEnable(configWrapper.isEnable());
                        }
                    }, 1000);
                    // Encoded with the response's own encoding. A name Java does not know throws,
                    // and the view then loads the page itself.
                    return new WebResourceResponse(resp.getMimeType(), resp.getEncoding(),
                            new ByteArrayInputStream(resp.getContent().getBytes(resp.getEncoding())));
                } catch (Exception e) {
                    // Any failure returns null, which lets the view load the request unchanged.
                    GameSpeederInnerLog.e(e);
                }
                return null;
            }

            private boolean firstFilter(WebResourceRequest request, String url) {
                // Pass-list URLs and anything but GET go to the view untouched.
                if (RequestInterceptor.inPassList(url) || !"get".equalsIgnoreCase(request.getMethod())) {
                    return false;
                }
                for (String matchRegex : skipRegex) {
                    if (url.matches(matchRegex)) {
                        return false;
                    }
                }
                return true;
            }

            private WebResourceResponse injectByResponse(WebResourceResponse originRst) throws Exception {
                // Exact match only: a MIME type with parameters or in another case passes through
                // unchanged.
                if (!"text/html".equals(originRst.getMimeType())) {
                    return originRst;
                }
                // A missing encoding is read as UTF-8.
                String encoding = TextUtils.isEmpty(originRst.getEncoding()) ? "utf-8" : originRst.getEncoding();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                InputStream data = originRst.getData();
                byte[] buffer = new byte[1024];
                int n;
                // The whole body is buffered before the script is injected.
                while ((n = data.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                data.close();
                String injected = WebHookUtils.injectToContent(webView.getContext(), bytes.toString(encoding));
                return new WebResourceResponse(originRst.getMimeType(), encoding,
                        new ByteArrayInputStream(injected.getBytes(encoding)));
            }
        };
    }
}
