package com.cydator.sdk.gamehelper.web;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydator.sdk.gamehelper.GameHelper;
import com.cydator.sdk.gamehelper.Helper;
import com.cydator.sdk.gamehelper.WebViewInjector;
import com.cydator.sdk.gamehelper.web.pine.AndroidWebHook;
import com.cydator.sdk.gamehelper.web.pine.WebHookUtils;
import com.cydator.sdk.gamehelper.web.pine.WebPineHook;
import com.cydator.sdk.gamehelper.web.pine.X5WebHookHelper;
import com.cydator.sdk.gamehelper.web.pine.x5.X5WebHook;
import com.cydator.sdk.gamehelper.web.pine.x5.X5WebViewClientEmptyWrapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebSpeedTest {
    private final Map<String, String[]> pages = new HashMap<>();
    private final Map<String, String> lastHeaders = new HashMap<>();
    private HttpServer server;
    private Activity activity;
    private String script;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        script = Helper.readAssetFileAsString(activity, "all_in_one.js");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastHeaders.put("Cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            lastHeaders.put("X-Game", exchange.getRequestHeaders().getFirst("X-Game"));
            String[] page = pages.get(exchange.getRequestURI().getPath());
            if (page[0].startsWith("30")) {
                byte[] body = "<html><body>moved</body></html>".getBytes();
                exchange.getResponseHeaders().add("Location", page[1]);
                exchange.sendResponseHeaders(Integer.parseInt(page[0]), body.length);
                exchange.getResponseBody().write(body);
            } else if (page[0].equals("cut")) {
                exchange.getResponseHeaders().add("Content-Type", "text/html");
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(page[1].getBytes());
                exchange.getResponseBody().flush();
                throw new IOException("the connection drops");
            } else {
                byte[] body = page[1].getBytes(page.length > 2 ? page[2] : "UTF-8");
                exchange.getResponseHeaders().add("Content-Type", page[0]);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static WebResourceRequest request(String url, String method) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Map.of("X-Game", "sgz"); }
        };
    }

    private static String text(WebResourceResponse response) throws Exception {
        return text(response.getData(), response.getEncoding());
    }

    private static String text(InputStream in, String encoding) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(encoding);
    }

    private String injected(String head, String body) {
        return head + "<script type=\"text/javascript\">\n" + script + "</script>\n" + body;
    }

    @Test
    public void aWebViewIsWrappedOnceAndGetsTheSpeed() {
        WebViewInjector injector = new WebViewInjector();
        int before = AndroidWebHook.inst().getCount();
        WebView webView = new WebView(activity);
        WebViewClient own = new WebViewClient();
        WebViewClient wrapped = AndroidWebHook.initWebViewClientWithCheck(webView, own);
        assertTrue(wrapped instanceof WebViewClientEmptyWrapper);
        assertSame(wrapped, AndroidWebHook.initWebViewClientWithCheck(webView, wrapped));
        assertSame("registered once", own, AndroidWebHook.initWebViewClientWithCheck(webView, own));
        assertEquals(before + 1, AndroidWebHook.inst().getCount());
        assertTrue(injector.shouldHook());
        injector.setSpeed(3f);
        assertEquals("javascript:window.setSpeed(3.000000);", shadowOf(webView).getLastLoadedUrl());
        injector.setEnable(true);
        assertEquals("javascript:window.setEnable(true);", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aKnownPageIsFetchedAgainWithTheScriptInItsCharset() throws Exception {
        pages.put("/game.php", new String[] {"text/html; charset=gbk", "<html><body>三国</body></html>", "GBK"});
        pages.put("/meta", new String[] {"text/html; charset=utf-8",
                "<html><head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\">\n</head><BODY>魏</BODY></html>", "GB2312"});
        WebView webView = new WebView(activity);
        WebViewClient client = AndroidWebHook.initWebViewClientWithCheck(webView, null);
        CookieManager.getInstance().setCookie(url("/game.php"), "sid=42");
        GameHelper.getInstance().setMultiple(2f);
        GameHelper.getInstance().setEnable(false);

        assertNull("unknown pages load normally", client.shouldInterceptRequest(webView, request(url("/game.php"), "GET")));
        client.onPageStarted(webView, url("/game.php"), null);
        WebResourceResponse response = client.shouldInterceptRequest(webView, request(url("/game.php"), "GET"));
        assertEquals("gbk", response.getEncoding());
        assertEquals(injected("<html><body>三国", "</body></html>"), text(response));
        assertEquals("sid=42", lastHeaders.get("Cookie"));
        assertEquals("sgz", lastHeaders.get("X-Game"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("the config follows a second later", "javascript:window.setEnable(false);", shadowOf(webView).getLastLoadedUrl());

        client.onPageStarted(webView, url("/meta"), null);
        WebResourceResponse meta = client.shouldInterceptRequest(webView, request(url("/meta"), "GET"));
        assertEquals("the meta charset wins", "gb2312", meta.getEncoding());
        assertTrue("</BODY> appends the script at the end", text(meta).endsWith("</html><script type=\"text/javascript\">\n" + script + "</script>\n"));
    }

    @Test
    public void whatIsNotAPageLoadsNormally() throws Exception {
        pages.put("/data", new String[] {"application/json", "{\"a\":1}"});
        pages.put("/part.html", new String[] {"text/html", "<div>no page</div>"});
        pages.put("/go", new String[] {"302", "http://x.example/a'b<c"});
        pages.put("/moved", new String[] {"301", "http://x.example/new"});
        pages.put("/cut", new String[] {"cut", "<html><body>half"});
        WebView webView = new WebView(activity);
        WebViewClient client = AndroidWebHook.initWebViewClientWithCheck(webView, new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (!request.getUrl().getPath().equals("/own")) return null;
                return new WebResourceResponse("text/html", null, new ByteArrayInputStream("<body>own</body>".getBytes()));
            }
        });
        for (String path : new String[] {"/data", "/part.html", "/go", "/moved", "/app.js", "/own"}) {
            client.onPageStarted(webView, url(path), null);
        }
        assertNull(client.shouldInterceptRequest(webView, request(url("/app.js"), "GET")));
        assertNull(client.shouldInterceptRequest(webView, request(url("/data"), "POST")));
        assertNull(client.shouldInterceptRequest(webView, request("https://game.example/select?s=1", "GET")));
        assertNull(client.shouldInterceptRequest(webView, request(url("/data"), "GET")));
        assertNull(client.shouldInterceptRequest(webView, request(url("/part.html"), "GET")));
        assertEquals(injected("<body>own", "</body>"), text(client.shouldInterceptRequest(webView, request(url("/own"), "GET"))));
        WebResourceResponse redirect = client.shouldInterceptRequest(webView, request(url("/go"), "GET"));
        assertEquals("<script>location.href = 'http://x.example/a\\'b\\x3cc'</script>", text(redirect));
        WebResourceResponse moved = client.shouldInterceptRequest(webView, request(url("/moved"), "GET"));
        assertEquals("<script>location.href = 'http://x.example/new'</script>", text(moved));
        assertNull("a dropped connection", WebHookUtils.doInject(activity, null, url("/cut"), Map.of()));
    }

    @Test
    public void x5WebViewsAreHookedTheSameWay() throws Exception {
        pages.put("/x5", new String[] {"text/html", "<html><body>x5</body></html>"});
        WebPineHook.init();
        assertTrue(top.canyie.pine.Pine.hooks.containsKey(
                com.tencent.smtt.sdk.WebView.class.getDeclaredMethod("setWebViewClient", com.tencent.smtt.sdk.WebViewClient.class)));
        com.tencent.smtt.sdk.WebView webView = new com.tencent.smtt.sdk.WebView(activity);
        int before = X5WebHookHelper.inst().getCount();
        com.tencent.smtt.sdk.WebViewClient client = X5WebHook.initWebViewClientWithCheck(webView, null);
        assertTrue(client instanceof X5WebViewClientEmptyWrapper);
        assertSame(client, X5WebHook.initWebViewClientWithCheck(webView, client));
        assertEquals(before + 1, X5WebHookHelper.inst().getCount());
        client.onPageStarted(webView, url("/x5"), null);
        com.tencent.smtt.export.external.interfaces.WebResourceResponse response = client.shouldInterceptRequest(webView,
                new com.tencent.smtt.export.external.interfaces.WebResourceRequest() {
                    public Uri getUrl() { return Uri.parse(url("/x5")); }
                    public boolean isForMainFrame() { return true; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return false; }
                    public String getMethod() { return "GET"; }
                    public Map<String, String> getRequestHeaders() { return Map.of(); }
                });
        assertEquals(injected("<html><body>x5", "</body></html>"), text(response.getData(), response.getEncoding()));
    }

    @Test
    public void theScriptSpeedsUpTimersAndClocks() throws Exception {
        File js = File.createTempFile("speed", ".js");
        Files.writeString(js.toPath(), "global.window = global;\n" + script + "\n"
                + "const t0 = Date.now(), r0 = process.hrtime.bigint();\n"
                + "window.setSpeed(4); window.setEnable(true);\n"
                + "setTimeout(() => { const real = Number(process.hrtime.bigint() - r0) / 1e6;\n"
                + "  window.setEnable(false); const t1 = Date.now(); setTimeout(() => {\n"
                + "  console.log(Math.round(real) + ' ' + (t1 - t0) + ' ' + (Date.now() - t1)); }, 200); }, 400);\n");
        Process node = new ProcessBuilder("node", js.getPath()).redirectErrorStream(true).start();
        assertTrue(node.waitFor(20, TimeUnit.SECONDS));
        String[] out = text(node.getInputStream(), Charset.defaultCharset().name()).trim().split(" ");
        int real = Integer.parseInt(out[0]), fast = Integer.parseInt(out[1]), normal = Integer.parseInt(out[2]);
        assertTrue("400 ms of page time pass in about 100 ms: " + real, real >= 90 && real < 300);
        assertTrue("the clock ran 4x: " + fast, fast >= 390);
        assertTrue("disabled, the clock runs normally: " + normal, normal >= 190 && normal < 400);
    }
}
