package com.lanrinex.sgzclient;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.lanrinex.nanobox.CheckPermissionUtils;
import com.lanrinex.nanobox.ELangQuickSDK;
import com.lanrinex.nanobox.NaNoSDK;
import com.lanrinex.sgzclient.sp.core.GameSP;
import com.lanrinex.stubs.GameLauncher;
import com.lanrinex.stubs.LicenceServer;
import com.lanrinex.stubs.ShadowSG2DNative;
import com.lanrinex.stubs.ShadowServiceProvider;
import com.lanrinex.stubs.VersionServer;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Starts the game as the launcher does, on a clean slate of stand-ins and singletons. */
public class TestGame {
    static LicenceServer licence;
    static VersionServer versions;

    public static void reset() throws Exception {
        // The servers are made once and reused by later tests; each reset only repoints the
        // properties.
        if (licence == null) {
            licence = new LicenceServer(401);
            versions = new VersionServer("{}", null);
        }
        // Tests needing another version answer set this again after reset, before launch.
        System.setProperty("sgz.version_check_url", versions.url("/Api/andVersion.html"));
        System.setProperty("cydator.server_url", licence.url());
        ShadowSG2DNative.reset();
        ShadowServiceProvider.messages.clear();
        QuickSDK.calls.clear();
        QuickSDK.getInstance().setShowExitDialog(false);
        User.roleInfos.clear();
        User.roleCreateFlags.clear();
        Payment.orders.clear();
        Payment.orderRoles.clear();
        Payment.getInstance().setPaid(false);
        User.signIn(null);
        // Nulled so the next launch builds these anew rather than keep the last test's state.
        GameSP.sp = null;
        com.lanrinex.sg2d.android.SG2DNative.context = null;
        clear(ELangQuickSDK.class, "instance");
        clear(NaNoSDK.class, "instance");
        clear(CheckPermissionUtils.class, "instance");
    }

    /**
     * Only static fields: with a null target an instance field throws NullPointerException.
     */
    public static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs what ends with System.exit, and tells whether it tried to exit. */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into a SecurityException; the empty checkPermission lets all else
        // pass, including restoring the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            action.run();
            // Also catches an exit the action only posts to the main looper.
            shadowOf(getMainLooper()).idle();
            return false;
        } catch (SecurityException e) {
            return e.getMessage().startsWith("exit");
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** The device's part, then MainActivity created, started and resumed, and the privacy terms agreed. */
    public static ActivityController<MainActivity> start(boolean glEs2) throws Exception {
        reset();
        return launch(glEs2);
    }

    /** MainActivity started on the device, without a reset. */
    public static ActivityController<MainActivity> launch(boolean glEs2) throws Exception {
        GameLauncher.prepareDevice(glEs2);
        // prepareDevice comes first, since setup runs onCreate through onResume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GameLauncher.answerPrivacy("同意");
        return controller;
    }
}
