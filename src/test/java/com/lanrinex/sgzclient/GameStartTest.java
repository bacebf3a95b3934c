package com.lanrinex.sgzclient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.lanrinex.sg2d.android.GLESFrameHandler;
import com.lanrinex.sg2d.android.GLESView;
import com.lanrinex.sg2d.android.SG2DNative;
import com.lanrinex.sg2d.android.os.ExtUtil;
import com.lanrinex.sgzclient.sp.MNM.MNMServiceProvider;
import com.lanrinex.sgzclient.sp.core.GameSP;
import com.lanrinex.stubs.ShadowSG2DNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * Counts the engine calls recorded by the native shadow that start with prefix; zero when none
     * match.
     */
    private static long count(String prefix) {
        return ShadowSG2DNative.events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    @Test
    public void startInitialisesEngineViewAndProvider() throws Exception {
        MainActivity activity = TestGame.start(true).get();
        assertEquals(activity, MainActivity.singleton);
        assertEquals(activity, SG2DNative.context);
        // The first recorded engine call must be applicationInitialize with the package, resource
        // path, files dir and cache dir, in that order.
        String init = ShadowSG2DNative.events.get(0);
        assertTrue(init, init.startsWith("applicationInitialize com.lanrinex.sgzclient " + activity.getPackageResourcePath()
                + " " + activity.getFilesDir().getPath() + " " + activity.getCacheDir().getPath()));
        GLESView view = activity.getGLESView();
        assertEquals(view, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(GameSP.sp instanceof MNMServiceProvider);
        // The version query is sent off the test thread, so the main looper is idled until it
        // appears rather than checked at once.
        assertTrue(com.lanrinex.stubs.GameLauncher.idleUntil(() -> TestGame.versions.queries.contains(
                "package=com.lanrinex.sgzclient&ver=1.24.1.1&channel=MNM")));
        assertEquals("zh-TW", MainActivity.languageOf(Locale.TAIWAN));
        assertEquals("zh-TW", MainActivity.languageOf(Locale.forLanguageTag("zh-Hant-HK")));
        assertEquals("zh-CN", MainActivity.languageOf(Locale.SIMPLIFIED_CHINESE));
        // Hant in Hong Kong counts as zh-TW, and any locale that is neither traditional nor
        // simplified Chinese falls back to "en-AR".
        assertEquals("en-AR", MainActivity.languageOf(Locale.FRANCE));
    }

    @Test
    public void withoutGlEs2TheErrorIsShownAndNothingNativeFollows() throws Exception {
        ActivityController<MainActivity> controller = TestGame.start(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("OpenGL 2.0 unsupport!", shadowOf(dialog).getMessage().toString());
        assertEquals("InitApp", shadowOf(dialog).getTitle().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().destroy();
        // Without GL ES 2 support, the only engine call after applicationInitialize is
        // applicationExit on destroy, and no frame ever runs.
        assertEquals(List.of("applicationExit " + handle()), ShadowSG2DNative.events.subList(1, ShadowSG2DNative.events.size()));
        assertEquals(0, ShadowSG2DNative.frames);
    }

    @Test
    public void surfaceCallbacksMakeTheRenderWindowAndFramesRun() throws Exception {
        ActivityController<MainActivity> controller = TestGame.start(true);
        GLESView view = controller.get().getGLESView();
        // Render mode is on demand, so frames come only from the frame handler, and none may run
        // before onSurfaceCreated gives a render window.
        assertEquals(android.opengl.GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.getRenderMode());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("no frame before a render window", 0, ShadowSG2DNative.frames);
        view.onSurfaceCreated(null, null);
        // Two size changes must still give one windowInitialize, and the engine is resized to the
        // last size, 480x800.
        view.onSurfaceChanged(null, 800, 480);
        view.onSurfaceChanged(null, 480, 800);
        view.onDrawFrame(null);
        assertTrue(view.getRenderWindow() != 0);
        assertEquals(1, count("windowInitialize"));
        assertTrue(ShadowSG2DNative.events.contains("windowReisze " + handle() + " 480x800"));
        assertEquals(1, ShadowSG2DNative.draws);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time, the frame handler is expected to have run more than 30
        // frames.
        assertTrue(ShadowSG2DNative.frames > 30);

        controller.pause();
        int frames = ShadowSG2DNative.frames;
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("no frames while paused", frames, ShadowSG2DNative.frames);
        controller.resume().pause().stop().destroy();
        // Two pauses reach the engine but only the second resume does, because the first resume
        // comes from start-up before the engine is told.
        assertEquals(2, count("applicationPause"));
        assertEquals("the first resume comes before the start-up step", 1, count("applicationResume"));
        assertEquals(1, count("applicationExit"));

        // Calling start twice must not fail; nothing beyond that is asserted.
        GLESFrameHandler handler = new GLESFrameHandler(view, 60) {};
        handler.start();
        handler.start();
        handler.stop();
    }

    /**
     * The native handle is the last space-separated token of the applicationInitialize call, and
     * later calls are matched against it.
     */
    private static String handle() {
        String init = ShadowSG2DNative.events.get(0);
        return init.substring(init.lastIndexOf(' ') + 1);
    }

    @Test
    public void touchKeysAndTextReachTheEngine() throws Exception {
        // Touch mode is set before start so the view is created in it.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        MainActivity activity = TestGame.start(true).get();
        GLESView view = activity.getGLESView();
        assertTrue(view.isInTouchMode());
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 15, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 15, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 2, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        InputConnection input = view.onCreateInputConnection(new EditorInfo());
        input.commitText("关羽", 1);
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        // Touch down, move, up and cancel reach the engine as 1 to 4. Key down and up reach it as
        // 1 and 2, with the Android key code (A is 29, 7 is 14). A key sent through the input
        // connection yields both a key event and its text.
        List<String> expected = new ArrayList<>(List.of("windowTouch 1 0 10,20", "windowTouch 2 0 15,25",
                "windowTouch 3 0 15,25", "windowTouch 4 0 1,2", "windowKeyEvent 1 29", "windowKeyEvent 2 29",
                "windowInputText 关羽", "windowKeyEvent 1 14", "windowInputText 7"));
        assertEquals(expected, ShadowSG2DNative.events.subList(ShadowSG2DNative.events.size() - 9, ShadowSG2DNative.events.size()));
    }

    @Test
    public void lifecycleEventsRunTheRegisteredHandlers() throws Exception {
        ActivityController<MainActivity> controller = TestGame.start(true);
        MainActivity activity = controller.get();
        List<String> seen = new ArrayList<>();
        // Handlers are registered after start-up, so the first start and resume are not seen.
        // sIsForeground is already false when pause handlers run and already true when resume
        // handlers run.
        activity.registerPauseHandler(() -> seen.add("pause " + MainActivity.sIsForeground));
        activity.registerResumeHandler(() -> seen.add("resume " + MainActivity.sIsForeground));
        activity.registerStopHandler(() -> seen.add("stop"));
        activity.registerRestartHandler(() -> seen.add("restart"));
        activity.registerStartHandler(() -> seen.add("start"));
        activity.registerDestoryandler(() -> seen.add("destroy"));
        activity.registerNewIntentHandler(intent -> seen.add("intent " + intent.getAction()));
        activity.registerConfigChangeHandler(config -> seen.add("config " + config.orientation));
        activity.registerActivityResultHandler((request, result, data) -> seen.add("result " + request + " " + result));
        activity.registerRequestPermissionsHandlers((request, permissions, grants) -> seen.add("permissions " + request));
        List<String> backs = new ArrayList<>();
        // A registered back handler takes the press, so the activity does not finish.
        activity.registerOnBackPressedHandler(() -> backs.add("back"));

        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("open"));
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        activity.onActivityResult(7, 1, null);
        activity.onRequestPermissionsResult(9, new String[0], new int[0]);
        activity.onBackPressed();
        assertEquals(List.of("back"), backs);
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(List.of("pause false", "stop", "restart", "start", "resume true", "intent open", "config 1", "result 7 1", "permissions 9", "pause false", "stop", "destroy"), seen);
    }

    /** An engine host whose start-up waits in a second step until it completes. */
    public static class GatedActivity extends com.lanrinex.sg2d.android.SG2DActivity {
        /**
         * This start-up term never completes by itself; the test completes it to let start-up
         * finish.
         */
        com.lanrinex.sg2d.android.SG2DAppIniter.InitTerm waiting;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, 0, false, 0, false, true);
        }

        @Override
        protected void setupInitializer(com.lanrinex.sg2d.android.SG2DAppIniter initializer) {
            super.setupInitializer(initializer);
            initializer.addInitializer(waiting = new com.lanrinex.sg2d.android.SG2DAppIniter.InitTerm() {
                public void run() { }
            });
            initializer.addInitializer(new com.lanrinex.sg2d.android.SG2DAppIniter.InitTerm() {
                public void run() { complete(); }
            });
        }
    }

    @Test
    public void backPressStartsTheStartUpAndIsIgnoredUntilItIsDone() throws Exception {
        TestGame.reset();
        com.lanrinex.stubs.GameLauncher.prepareDevice(true);
        GatedActivity activity = org.robolectric.Robolectric.buildActivity(GatedActivity.class).setup().get();
        assertEquals("no start-up until asked", 0, ShadowSG2DNative.events.size());
        // The first back press starts the start-up. Further presses are ignored until every term
        // has completed, after which a press finishes the activity.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, count("applicationInitialize"));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.waiting.complete();
        shadowOf(getMainLooper()).idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineCallbacksReportProgressAndUseTheDevice() throws Exception {
        MainActivity activity = TestGame.start(true).get();
        SG2DNative.JNIProgressDialog dialog = new SG2DNative.JNIProgressDialog(activity, Resources.DefaultIcon);
        dialog.show();
        File out = new File(activity.getFilesDir(), "pack.out");
        assertTrue(SG2DNative.uncompressZipFile(activity.getPackageResourcePath(), RespackManager.READ_ONLY_DISK_ENTRY,
                out.getPath(), dialog));
        // Progress reported while unpacking ends equal to the written file's length and to the
        // dialog's maximum.
        assertEquals(out.length(), dialog.getProgress());
        assertEquals(dialog.getMax(), dialog.getProgress());
        dialog.cancel();
        // Once cancelled, the dialog answers further progress with false.
        assertFalse(dialog.onProgress(1, 2));

        // 36 characters is the hyphenated form of a UUID: 32 hex digits and 4 hyphens.
        assertEquals(36, ExtUtil.createUUIDString().length());
        ExtUtil.shakeDevice();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        ExtUtil.scanMediaFile(out.getPath());
    }
}
