// The start of the app on this machine: Robolectric hosts it. This launcher does only the device's
// part (a device with OpenGL ES 2, free storage and a mounted SD card, the user agreeing to the
// privacy dialog and granting the permissions asked, the GL surface callbacks a GL thread would
// make, a channel user signing in), starts the real MainActivity, lets its start-up steps run, and
// prints what the engine stand-in received.
//   mvn -q test -Dtest=GameLauncher [-Dsgz.user=u1001]
package com.lanrinex.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanrinex.nanobox.view.PrivacyDialog;
import com.lanrinex.sg2d.android.GLESView;
import com.lanrinex.sgzclient.MainActivity;
import com.lanrinex.sgzclient.sp.core.GameSP;
import com.lanrinex.sgzclient.sp.core.ServiceProvider;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    /** The device's part: OpenGL ES 2 and the permissions granted. */
    public static void prepareDevice(boolean glEs2) {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = glEs2 ? 0x20000 : 0x10000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(app.getFilesDir(), 262144, 131072, 131072);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The user's part at the privacy dialog shown at start: presses the named button. */
    public static void answerPrivacy(String button) {
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof PrivacyDialog && dialog.isShowing()) {
            press(dialog.getWindow().getDecorView(), button);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static boolean press(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (press(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    public static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void launch() throws Exception {
        try (VersionServer versions = new VersionServer("{\"version\":\"\"}", null);
             LicenceServer licence = new LicenceServer(401)) {
            prepareDevice(true);
            User.signIn(System.getProperty("sgz.user", "u1001"));
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            answerPrivacy("同意");
            MainActivity activity = controller.get();

            GLESView view = activity.getGLESView();
            view.onSurfaceCreated(null, null);
            view.onSurfaceChanged(null, 1280, 720);
            for (int i = 0; i < 3; i++) {
                view.onDrawFrame(null);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            GameSP.sp.handleGameMessage(ServiceProvider.CM_REQ_JPUSH_REG_ID, "");
            GameSP.sp.handleGameMessage(ServiceProvider.CM_LOGIN, "");
            // a role on server 12 whose id carries its creation time, and a 6 yuan recharge
            String roleId = String.valueOf(0x5F5E1000L << 32 | 77);
            GameSP.sp.handleGameMessage(ServiceProvider.CM_USER_ENTER_GAME, "12/Ann/" + roleId + "/5/S12");
            GameSP.sp.handleGameMessage(ServiceProvider.CM_RECHARGE, "12/6/3/" + roleId + "/Ann/o1/S12/acc");
            idleUntil(() -> logged("已是最新版本") && licence.tokenRequests.get() > 0
                    && logged("getToken rare situation wrong token!"));

            System.out.println("== engine stand-in ==");
            ShadowSG2DNative.events.forEach(e -> System.out.println("  " + e));
            System.out.println("  render window: " + view.getRenderWindow());
            System.out.println("  frames run: " + ShadowSG2DNative.frames + ", frames drawn: " + ShadowSG2DNative.draws);
            System.out.println("== game messages ==");
            ShadowServiceProvider.messages.forEach(m -> System.out.println("  " + m));
            System.out.println("== channel SDK stand-in ==");
            QuickSDK.calls.forEach(c -> System.out.println("  " + c));
            System.out.println("== servers ==");
            System.out.println("  version checks: " + versions.queries);
            System.out.println("  licence token requests: " + licence.tokenRequests.get()
                    + (logged("getToken rare situation wrong token!") ? " (refused)" : ""));
            controller.pause().stop().destroy();
        }
    }
}
