package com.cydator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cydator.sdk.api.GameSpeederSdk;
import com.cydator.sdk.base.AESUtil;
import com.cydator.sdk.base.BusinessHttpClientHelper;
import com.cydator.sdk.base.GameSpeederInnerLog;
import com.cydator.sdk.base.GameSpeederLog;
import com.cydator.sdk.base.HttpClientHelper;
import com.cydator.sdk.base.NetCallback;
import com.cydator.sdk.base.UidUtils;
import com.cydator.sdk.gamehelper.GameHelper;
import com.cydator.sdk.server.model.CheckTokenResultDto;
import com.lanrinex.sgzclient.MainActivity;
import com.lanrinex.sgzclient.TestGame;
import com.lanrinex.stubs.GameLauncher;
import com.lanrinex.stubs.LicenceServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import top.canyie.pine.Pine;

@RunWith(RobolectricTestRunner.class)
public class SpeedSdkTest {
    private static File uidFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), ".config/.sg/.uid");
    }

    @Before
    public void freshSdk() throws Exception {
        for (String flag : new String[] {"hasStarted", "hasInitNative", "alreadyInitializedOnce"}) {
            Field f = GameSpeedZhipianSdk.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.set(null, false);
        }
        TokenManager.saveToken("");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void startKeepsTheUidAndAsksTheLicenceServerOnce() throws Exception {
        try (LicenceServer licence = new LicenceServer(401)) {
            TestGame.reset();
            System.setProperty("cydator.server_url", licence.url());
            MainActivity activity = TestGame.launch(true).get();
            assertTrue(GameLauncher.idleUntil(() -> licence.tokenRequests.get() == 1
                    && GameLauncher.logged("getToken rare situation wrong token!")));
            String uid = AESUtil.decrypt(new String(Files.readAllBytes(uidFile().toPath()), StandardCharsets.UTF_8));
            assertEquals(36, uid.length());
            assertTrue(uid.startsWith(UidUtils.PREFIX_SDCARD));
            assertFalse(TokenManager.hasToken());
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertEquals("no float ball", 1, content.getChildCount());
            assertTrue(Pine.hooks.containsKey(WebView.class.getDeclaredMethod("loadUrl", String.class)));

            GameSpeedZhipianSdk.start(activity);
            GameLauncher.idleUntil(() -> false);
            assertEquals(1, licence.tokenRequests.get());
            assertEquals(uid, UidUtils.getUid(activity));
        }
    }

    @Test
    public void uidRules() throws Exception {
        Context context = app();
        Files.createDirectories(uidFile().getParentFile().toPath());
        Files.write(uidFile().toPath(), AESUtil.encrypt("too-short").getBytes(StandardCharsets.UTF_8));
        org.robolectric.Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("0".repeat(36), UidUtils.getUid(context));

        String kept = "0" + "a".repeat(35);
        context.getSharedPreferences("sg_config", Context.MODE_PRIVATE).edit().putString("uid", AESUtil.encrypt(kept)).commit();
        Files.delete(uidFile().toPath());
        List<String> called = new ArrayList<>();
        UidUtils.initUid(context, () -> called.add("uid"));
        GameLauncher.idleUntil(() -> !called.isEmpty());
        assertEquals("SharedPreferences before the Documents file", List.of("uid"), called);
        assertFalse(uidFile().exists());

        assertEquals("三国 uid", AESUtil.decrypt(AESUtil.encrypt("三国 uid")));
        assertNull(AESUtil.decrypt("not encrypted"));
    }

    @Test
    public void withoutStoragePermissionTheUidPollingEndsAfterThirtySeconds() throws Exception {
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        org.robolectric.Shadows.shadowOf(app()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Field f = UidUtils.class.getDeclaredField("hasRequestPermission");
        f.setAccessible(true);
        f.set(null, false);
        List<Long> called = new ArrayList<>();
        long begin = System.currentTimeMillis();
        UidUtils.initUid(activity, () -> called.add(System.currentTimeMillis() - begin));
        assertEquals(1000, org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission().requestCode);
        for (int i = 0; i < 80 && called.isEmpty(); i++) GameLauncher.idleUntil(() -> !called.isEmpty());
        assertEquals(1, called.size());
        assertTrue(called.get(0) >= 30_000);
    }

    private static void runCheckLoop() throws Exception {
        Method loop = GameSpeedZhipianSdk.class.getDeclaredMethod("startRepeatCheckToken");
        loop.setAccessible(true);
        loop.invoke(null);
    }

    @Test
    public void theTokenCheckLoopDisablesSpeedOrFetchesANewToken() throws Exception {
        Field app = GameSpeedZhipianSdk.class.getDeclaredField("application");
        app.setAccessible(true);
        app.set(null, app());
        try (LicenceServer invalid = new LicenceServer(401)) {
            List<Integer> codes = new ArrayList<>();
            GameSpeederSdk.businessCheckToken(app(), "test-token", (result, success, errorCode, errMsg) -> codes.add(result.getCode()));
            GameLauncher.idleUntil(() -> !codes.isEmpty());
            assertEquals(List.of(401), codes);

            TokenManager.saveToken("test-token");
            GameHelper.getInstance().setEnable(true);
            runCheckLoop();
            assertTrue(GameLauncher.idleUntil(() -> !GameHelper.getInstance().getConfigWrapper().isEnable()));
        }
        try (LicenceServer expired = new LicenceServer(602)) {
            runCheckLoop();
            assertTrue(GameLauncher.idleUntil(() -> expired.tokenRequests.get() == 1));
        }
        GameHelper.getInstance().setEnable(true);
        runCheckLoop();
        assertTrue("a failed check disables too", GameLauncher.idleUntil(() -> !GameHelper.getInstance().getConfigWrapper().isEnable()));
        TokenManager.saveToken("");
        GameHelper.getInstance().setEnable(true);
        runCheckLoop();
        assertTrue(GameLauncher.idleUntil(() -> !GameHelper.getInstance().getConfigWrapper().isEnable()));
    }

    @Test
    public void httpHelpersRetryAndReport() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        String[] body = {""};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            attempts.incrementAndGet();
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
        List<String> seen = new ArrayList<>();
        BusinessHttpClientHelper.Callback<CheckTokenResultDto> callback = new BusinessHttpClientHelper.Callback<CheckTokenResultDto>() {
            public void onResult(CheckTokenResultDto result) { seen.add("result " + (result == null ? null : result.getCode())); }
            public void onFail() { seen.add("fail"); }
        };
        body[0] = "not json";
        BusinessHttpClientHelper.postJson(url, "{}", CheckTokenResultDto.class, callback);
        GameLauncher.idleUntil(() -> !seen.isEmpty());
        assertEquals(List.of("result null"), seen);

        body[0] = "";
        attempts.set(0);
        seen.clear();
        long begin = System.nanoTime();
        BusinessHttpClientHelper.postJsonWithEncrypt(url, "{}", CheckTokenResultDto.class, callback);
        for (int i = 0; i < 8 && seen.isEmpty(); i++) GameLauncher.idleUntil(() -> !seen.isEmpty());
        assertEquals(List.of("fail"), seen);
        assertEquals(4, attempts.get());
        assertTrue((System.nanoTime() - begin) / 1_000_000 >= 30_000);
        server.stop(0);

        List<Exception> errors = new ArrayList<>();
        HttpClientHelper.postJsonWithEncrypt(url, "{}", CheckTokenResultDto.class, new NetCallback<CheckTokenResultDto>() {
            public void onResult(CheckTokenResultDto result) { }
            public void onNetException(Exception e) { errors.add(e); }
        });
        GameLauncher.idleUntil(() -> !errors.isEmpty());
        assertEquals(1, errors.size());
    }

    @Test
    public void logSwitches() {
        ShadowLog.reset();
        GameSpeederLog.d("hidden");
        GameSpeederInnerLog.i("inner shown");
        GameSpeederLog.enableLog();
        GameSpeederLog.d("shown");
        assertFalse(GameLauncher.logged("hidden"));
        assertTrue(GameLauncher.logged("inner shown"));
        assertTrue(ShadowLog.getLogsForTag("sg").stream().anyMatch(l -> l.msg.equals("shown")));
    }
}
