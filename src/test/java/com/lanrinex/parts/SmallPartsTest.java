package com.lanrinex.parts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.apmobilesecuritysdk.store.SecureStore;
import com.alipay.apmobilesecuritysdk.store.TaskQueue;
import com.cydator.sdk.Base64Util;
import com.lanrinex.nanobox.view.PrivacyDialog;
import com.lanrinex.sgzclient.LanguageTips;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    @Test
    public void base64RoundTripsWithPaddingAndHighBytes() {
        assertArrayEquals("M".getBytes(), Base64Util.decode("TQ=="));
        for (String text : new String[] {"M", "Ma", "Man", "été", "三国志"}) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            assertArrayEquals(text, bytes, Base64Util.decode(Base64Util.encode(bytes)));
        }
        byte[] high = {(byte) 0xFF, (byte) 0x80, 0x00, (byte) 0xC3};
        assertEquals("/4AAww==", Base64Util.encode(high));
        assertArrayEquals(high, Base64Util.decode("/4AAww=="));
    }

    @Test
    public void secureStoreKeepsValuesEncrypted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecureStore.saveSecureValue(app, "device_store", "utdid", "device-42");
        String stored = app.getSharedPreferences("device_store", Context.MODE_PRIVATE).getString("utdid", "");
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("device-42"));
        assertEquals("device-42", SecureStore.loadSecureValue(app, "device_store", "utdid"));
        assertNull(SecureStore.loadSecureValue(app, "device_store", "missing"));
        assertNull(SecureStore.loadSecureValue(app, " ", "utdid"));
        SecureStore.saveSecureValue(app, "", "utdid", "x");
        assertNull(SecureStore.loadSecureValue(app, "", "utdid"));

        String encrypted = com.alipay.security.mobile.module.a.a.c_2.a(com.alipay.security.mobile.module.a.a.c_2.a(), "u-7");
        System.setProperty("store_text", new JSONObject().put("uid", encrypted).toString());
        assertEquals("u-7", SecureStore.getStoredValue("store_text", "uid"));
        assertNull(SecureStore.getStoredValue("store_text", "other"));

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File old = new File(Environment.getExternalStorageDirectory(), ".SystemConfig/store_text");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        SecureStore.putValueToFile("store_text", "uid", "u-8");
        SecureStore.putValueToFile("store_text", "guild", "Lu Su");
        assertNull(System.getProperty("store_text"));
        assertEquals("u-8", SecureStore.getStoredValue("store_text", "uid"));
        assertEquals("Lu Su", SecureStore.getStoredValue("store_text", "guild"));
        String kept = new String(java.nio.file.Files.readAllBytes(old.toPath()), "UTF-8");
        assertTrue(kept.contains("guild"));
        assertFalse(kept.contains("u-8") || kept.contains("Lu Su"));
    }

    @Test
    public void taskQueueRunsTasksInEnqueueOrderOnOneWorker() throws Exception {
        List<Integer> enqueued = Collections.synchronizedList(new ArrayList<>());
        List<Integer> ran = Collections.synchronizedList(new ArrayList<>());
        List<Thread> workers = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(20);
        Runnable producer = () -> {
            for (int i = 0; i < 10; i++) {
                synchronized (enqueued) {
                    int id = enqueued.size();
                    enqueued.add(id);
                    TaskQueue.getInstance().enqueue(() -> {
                        ran.add(id);
                        workers.add(Thread.currentThread());
                        sleep(2);
                        done.countDown();
                    });
                }
            }
        };
        Thread a = new Thread(producer), b = new Thread(producer);
        a.start();
        b.start();
        a.join();
        b.join();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(enqueued, ran);
        for (int i = 0; i < 50 && workers.get(0).isAlive(); i++) sleep(10);
        assertFalse("the worker ends when the queue runs dry", workers.get(0).isAlive());

        CountDownLatch later = new CountDownLatch(1);
        TaskQueue.getInstance().enqueue(later::countDown);
        assertTrue("a later task starts a new worker", later.await(5, TimeUnit.SECONDS));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void privacyDialogShowsThePageAndItsButtonsWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> agreed = new ArrayList<>();
        PrivacyDialog.show(activity, null, () -> agreed.add("agree"));
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertTrue(find(root, TextView.class).stream().anyMatch(t -> !(t instanceof Button) && t.getText().length() > 0));
        WebView page = find(root, WebView.class).get(0);
        assertEquals("file:///android_asset/nano_privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        List<Button> buttons = find(root, Button.class);
        assertEquals(2, buttons.size());
        buttons.get(1).performClick();
        assertEquals(List.of("agree"), agreed);
        assertFalse(dialog.isShowing());

        PrivacyDialog.show(activity, "https://sgzgame.example/privacy", null);
        PrivacyDialog second = (PrivacyDialog) ShadowDialog.getLatestDialog();
        View secondRoot = second.getWindow().getDecorView();
        assertEquals("https://sgzgame.example/privacy", shadowOf(find(secondRoot, WebView.class).get(0)).getLastLoadedUrl());
        find(secondRoot, Button.class).get(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(second.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageTipsPerLanguage() {
        LanguageTips.setLanguage("zh-CN");
        assertEquals("发现新版本，是否开始更新？", LanguageTips.getLanguageTips(9));
        LanguageTips.setLanguage("zh-TW");
        assertEquals("發現新版本，是否開始更新？", LanguageTips.getLanguageTips(9));
        LanguageTips.setLanguage("en-AR");
        assertEquals("Later", LanguageTips.getLanguageTips(11));
        assertEquals("Downloading update package, please wait", LanguageTips.getLanguageTips(24));
        assertEquals("???", LanguageTips.getLanguageTips(25));
        assertEquals("???", LanguageTips.getLanguageTips(-1));
    }
}
