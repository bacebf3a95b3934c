package com.cydator.sdk.gamehelper.web.pine;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydator.sdk.base.GameSpeederInnerLog;
import com.cydator.sdk.base.GameSpeederLog;
import com.cydator.sdk.gamehelper.GameHelper;
import com.cydator.sdk.gamehelper.Helper;
import com.cydator.sdk.gamehelper.web.AndroidWebView;
import com.cydator.sdk.gamehelper.web.UrlFilter;
import com.cydator.sdk.gamehelper.web.WebViewClientEmptyWrapper;
import com.cydator.sdk.gamehelper.web.WebViewWrapper;
import com.cydator.sdk.gamehelper.web.base.WebViewBaseHooker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import top.canyie.pine.Pine;
import top.canyie.pine.callback.MethodHook;

/**
 * Holder-class singleton: the JVM creates the instance lazily and thread-safely on the first
 * inst() call.
 */
public class AndroidWebHook extends WebViewBaseHooker<AndroidWebView> {
    private static final UrlFilter urlFilter = UrlFilter.inst();

    public static AndroidWebHook inst() {
        return _instHolder._inst;
    }

    private static final class _instHolder {
        static final AndroidWebHook _inst = new AndroidWebHook();
    }

    private AndroidWebHook() {
    }

    /**
     * Installs three Pine hooks in order. A failed method lookup is rethrown unchecked, so the
     * hooks after it are not installed.
     */
    @Override
    public void init() {
        try {
            // hooker WebView
            Pine.hook(WebView.class.getDeclaredMethod("loadUrl", String.class), new MethodHook() {
                @Override
                public void beforeCall(Pine.CallFrame callFrame) {
                    // Runs before the original loadUrl, so UrlFilter already knows this page URL
                    // when its sub-requests reach shouldInterceptRequest.
                    urlFilter.addHtmlUrl((String) callFrame.args[0]);
                    WebView webView = (WebView) callFrame.thisObject;
                    // Covers apps that never call setWebViewClient. On API 26+ the current client
                    // is wrapped at load time.
                    handleLoadUrl(webView);
                }
            });
            Pine.hook(WebView.class.getDeclaredMethod("setWebViewClient", WebViewClient.class), new MethodHook() {
                @Override
                public void beforeCall(Pine.CallFrame callFrame) {
                    WebViewClient client = (WebViewClient) callFrame.args[0];
                    // Leaves wrappers alone. This also stops the setWebViewClient call from
                    // handleLoadUrl from being wrapped a second time.
                    if (!(client instanceof WebViewClientEmptyWrapper)) {
                        WebView webView = (WebView) callFrame.thisObject;
                        // Replacing args[0] makes the original setWebViewClient store the wrapper
                        // instead of the app's client.
                        callFrame.args[0] = initWebViewClientWithCheck(webView, client);
                    }
                }
            });

            // hooker WebChromeClient
            Pine.hook(WebChromeClient.class.getDeclaredMethod("onConsoleMessage", ConsoleMessage.class), new MethodHook() {
                @Override
                public void beforeCall(Pine.CallFrame callFrame) {
                    ConsoleMessage consoleMessage = (ConsoleMessage) callFrame.args[0];
                    if (consoleMessage != null) {
                        // Only logs. The original onConsoleMessage still runs with the same
                        // argument.
                        GameSpeederInnerLog.i("onConsoleMessage: " + consoleMessage.message());
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void handleLoadUrl(WebView webView) {
        // WebView.getWebViewClient exists only from API 26. Below that, only the setWebViewClient
        // hook installs wrappers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WebViewClient webViewClient = webView.getWebViewClient();
            if (!(webViewClient instanceof WebViewClientEmptyWrapper)) {
                GameSpeederLog.d("inject setWebViewClient");
                webView.setWebViewClient(initWebViewClientWithCheck(webView, webViewClient));
            }
        }
    }

    /**
     * Returns the client unchanged if it is already a wrapper or if this WebView is already
     * registered. So a second, different client set on a registered view is not intercepted.
     * Otherwise it registers a new wrapper in items and returns an intercepting client.
     */
    public static WebViewClient initWebViewClientWithCheck(WebView webView, WebViewClient client) {
        if (client instanceof WebViewClientEmptyWrapper) {
            return client;
        }

        // Matches by identity on the underlying WebView. Entries whose get() is null are skipped.
        for (WebViewWrapper<AndroidWebView> injectorItem: inst().items) {
            AndroidWebView androidWebView = injectorItem.get();
            if (androidWebView != null && androidWebView.getReal() == webView) {
                // already done
                return client;
            }
        }

        final WebViewWrapper<AndroidWebView> webViewWrapper = new WebViewWrapper<>();
        inst().items.add(webViewWrapper);
        webViewWrapper.init(new AndroidWebView(webView));

        // String.matches tests the whole URL, so each pattern must cover the full string. A match
        // means no refetch or injection.
        final List<String> skipRegex = Arrays.asList(
                "https://game\\.example/select.*",
                "https?://.*/js_error?.*"
        );

        return new WebViewClientEmptyWrapper(client) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                GameSpeederInnerLog.i("onPageStarted called with: " + url);
                // Records each page navigation so that UrlFilter sees it as a page URL.
                urlFilter.addHtmlUrl(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl() != null) {
                    GameSpeederInnerLog.i("shouldOverrideUrlLoading called with: " + request.getUrl());
                    urlFilter.addHtmlUrl(request.getUrl().toString());
                }
                // Only observes the URL. The wrapped client still decides whether to override.
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Reads to end of stream and closes it. An IOException becomes unchecked and is
            // caught in shouldInterceptRequest.
            private byte[] readInputStream(InputStream inputStream) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;
                while (true) {
                    try {
                        if ((bytesRead = inputStream.read(buffer)) == -1) {
                            inputStream.close();
                            return byteArrayOutputStream.toByteArray();
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
            }

            // Refetches the URL itself, sending the WebView's cookies for it and the original
            // request headers. A null result lets the WebView load the page normally.
            private WebResourceResponse doInjectForUrl(String url, Map<String, String> requestHeaders) {
                WebHookUtils.CommonWebResourceResponse resp = WebHookUtils.doInject(webView.getContext(),
                        CookieManager.getInstance().getCookie(url), url, requestHeaders);
                GameSpeederInnerLog.i("inject resp " + resp + ", for url: " + url);
                if (resp != null) {
                    try {
                        // Encodes the body in the same charset it declares, so the WebView decodes
                        // what was produced.
                        return new WebResourceResponse(resp.getMimeType(), resp.getEncoding(),
                                new ByteArrayInputStream(resp.getContent().getBytes(resp.getEncoding())));
                    } catch (UnsupportedEncodingException e) {
                        GameSpeederInnerLog.e(e);
                        return null;
                    }
                } else {
                    return null;
                }
            }

            private WebResourceResponse doInject(WebResourceRequest request) {
                // Only GET is replayed. WebResourceRequest does not expose a request body, so
                // other methods return null and load normally.
                if (!request.getMethod().equalsIgnoreCase("get")) {
                    return null;
                }
                return doInjectForUrl(request.getUrl().toString(), request.getRequestHeaders());
            }

            // Reads the asset on every call. The script goes before the last "</body>", e.g.
            // "<body>x</body>" becomes "<body>x<script…>…</script>\n</body>". The search is
            // case-sensitive, so "</BODY>" makes the script get appended at the end.
            private String injectToContent(String content) {
                String contentInject = Helper.readAssetFileAsString(webView.getContext(), "all_in_one.js");
                String script = String.format("<script type=\"text/javascript\">\n%s</script>\n", contentInject);
                int indexOfHtmlClosingTag = content.lastIndexOf("</body>");
                String s;
                if (indexOfHtmlClosingTag != -1) {
                    StringBuilder modifiedHtml = new StringBuilder(content);
                    modifiedHtml.insert(indexOfHtmlClosingTag, script);
                    s = modifiedHtml.toString();
                } else {
                    s = content + script;
                }
                return s;
            }

            // Only after a successful injection, and 1000 ms later on the main thread, the current
            // config is pushed to this view's wrapper. It is skipped only when speed is 1 and the
            // effect is enabled. Speed 2 enabled, or speed 1 disabled, is still applied.
            private WebResourceResponse doInjectByRequest(WebResourceRequest request) {
                WebResourceResponse webResourceResponse = doInject(request);
                if(webResourceResponse!=null){
                    new Handler(Looper.getMainLooper()).postDelayed(() ->{
                        GameHelper.ConfigWrapper configWrapper = GameHelper.getInstance().getConfigWrapper();
                        if(!(configWrapper.getSpeed() == 1 && configWrapper.isEnable())){
                            webViewWrapper.setSpeed(configWrapper.getSpeed());
                            webViewWrapper.setEnable(configWrapper.isEnable());
                        }
                    },1000);
                }
                return webResourceResponse;
            }

            // Rewrites only text/html responses produced by the wrapped client. Other types pass
            // through untouched. A missing encoding is treated as utf-8.
            private WebResourceResponse injectByResponse(WebResourceResponse originRst) {
                String mimeType = originRst.getMimeType();
                if ("text/html".equals(mimeType)) {
                    InputStream data = originRst.getData();
                    String encoding = originRst.getEncoding();
                    if (TextUtils.isEmpty(encoding)) {
                        encoding = "utf-8";
                    }

                    byte[] bytes = readInputStream(data);
                    try {
                        String injected = injectToContent(
                                new String(bytes, encoding)
                        );
                        return new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(
                                injected.getBytes(encoding)
                        ));
                    } catch (UnsupportedEncodingException e) {
                        // The body was read already, so it is handed back as it came.
                        originRst.setData(new ByteArrayInputStream(bytes));
                        return originRst;
                    }

                } else {
                    return originRst;
                }
            }

            // Returns false (no injection) for static-asset extensions, non-GET methods or
            // skipRegex matches. The extension check uses the lowercased path only, so
            // "/a/b.JS?v=1" is skipped as ".js".
            private boolean firstFilter(WebResourceRequest request) {
                String path = request.getUrl().getPath();
                for (String passExt: RequestInterceptor.passList) {
                    if (path != null && path.toLowerCase().endsWith("." + passExt)) {
                        return false;
                    }
                }

                if (!request.getMethod().equalsIgnoreCase("get")) {
                    return false;
                }

                final String url = request.getUrl().toString();
                for (String matchRegex: skipRegex) {
                    if (url.matches(matchRegex)) {
                        return false;
                    }
                }
                return true;
            }

            // This runs off the UI thread, which permits the blocking fetch below and is why the
            // config update is posted to the main looper. The wrapped client's own response wins
            // and is only rewritten. The cheap filters run before any network call. Any exception
            // is logged and null returned, so the WebView falls back to a normal load.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    if (request == null || request.getUrl() == null) {
                        return null;
                    }
                    GameSpeederInnerLog.i("shouldInterceptRequest called with: " + request.getUrl());

                    WebResourceResponse originRst = super.shouldInterceptRequest(view, request);
                    if (originRst != null) {
                        GameSpeederInnerLog.d("shouldInterceptRequest called, hasOriginRst for url: " + request.getUrl());
                        return injectByResponse(originRst);
                    }

                    if (!firstFilter(request)) {
                        return null;
                    }

                    // Final gate: UrlFilter decides whether this URL gets a refetch and injection.
                    if (!urlFilter.shouldInjectUrl(request.getUrl().toString())) {
                        return null;
                    }

                    GameSpeederInnerLog.d("shouldInterceptRequest called, begin handle for url: " + request.getUrl());
                    final WebResourceResponse webResourceResponse = doInjectByRequest(request);
                    if (webResourceResponse != null) {
                        GameSpeederInnerLog.w("injected!! for url: " + request.getUrl());
                        return webResourceResponse;
                    } else {
                        GameSpeederInnerLog.d("return null for url: " + request.getUrl());
                        return null;
                    }
                } catch (Exception e) {
                    GameSpeederInnerLog.e(e);
                }
                return null;
            }
        };
    }
}
