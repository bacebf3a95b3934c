package com.lanrinex.sgzclient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lanrinex.nanobox.platform.NaNoPlatform;
import com.lanrinex.nanobox.view.PrivacyDialog;
import com.lanrinex.sgzclient.sp.MNM.MNMServiceProvider;
import com.lanrinex.sgzclient.sp.core.GameSP;
import com.lanrinex.sgzclient.sp.core.ServiceProvider;
import com.lanrinex.stubs.GameLauncher;
import com.lanrinex.stubs.ShadowServiceProvider;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * These are denied in startUngranted so the provider's init has to wait for the permission
     * answer.
     */
    private static final String[] GATED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** a role id whose first 8 hex digits are 5f5e1000 */
    private static final String ROLE_ID = String.valueOf(0x5F5E1000L << 32 | 77);
    /**
     * The role's create time is read from the high 32 bits of its id: 0x5F5E1000 gives 1600000000,
     * and this second id gives 0x5F5E2000, or 1600004096.
     */
    private static final String OTHER_ROLE_ID = String.valueOf(0x5F5E2000L << 32 | 9);

    private static MNMServiceProvider provider() {
        return (MNMServiceProvider) GameSP.sp;
    }

    /**
     * Provider work is posted to the main looper, so the looper is idled before results are
     * checked.
     */
    private static void game(int msg, String payload) {
        GameSP.sp.handleGameMessage(msg, payload);
        shadowOf(getMainLooper()).idle();
    }

    /** Started with the permissions asked and not yet answered. */
    private static ActivityController<MainActivity> startUngranted() throws Exception {
        TestGame.reset();
        GameLauncher.prepareDevice(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(GATED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Agreeing to the privacy terms lets start-up go on to ask for the gated permissions.
        GameLauncher.answerPrivacy("同意");
        return controller;
    }

    @Test
    public void initWaitsForThePermissionsThenTheChannelInits() throws Exception {
        MainActivity activity = startUngranted().get();
        assertFalse(provider().mbInit);
        assertFalse(QuickSDK.calls.toString(), QuickSDK.calls.contains("Sdk.init sgz_product_code"));
        // Landscape is set on the channel before its init.
        assertTrue(QuickSDK.getInstance().isLandScape());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GATED);
        // Both results are PERMISSION_GRANTED (0); only then does the channel init run, and its
        // success shows a toast.
        activity.onRequestPermissionsResult(53219, GATED, new int[] {0, 0});
        shadowOf(getMainLooper()).idle();
        assertTrue(QuickSDK.calls.contains("Sdk.init sgz_product_code"));
        assertTrue(provider().mbInit);
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingThePrivacyTermsFinishesTheGameWithNoChannelInit() throws Exception {
        TestGame.reset();
        GameLauncher.prepareDevice(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Refusing the terms finishes the activity before any channel init.
        GameLauncher.answerPrivacy("拒绝");
        assertTrue(activity.isFinishing());
        assertFalse(QuickSDK.calls.toString(), QuickSDK.calls.contains("Sdk.init sgz_product_code"));
        assertFalse(provider().mbInit);
    }

    @Test
    public void refusedPermissionsShowTheSettingsOrQuitDialog() throws Exception {
        MainActivity activity = startUngranted().get();
        // One denied permission is enough for the prompt. Its positive button opens this app's
        // details settings and exits the process.
        activity.onRequestPermissionsResult(53219, GATED, new int[] {PackageManager.PERMISSION_DENIED, 0});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertTrue(TestGame.exits(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lanrinex.sgzclient", settings.getDataString());
        assertTrue(activity.isFinishing());
        assertFalse(provider().mbInit);
    }

    /** A device whose settings can't be read: the provider's init fails. */
    @org.robolectric.annotation.Implements(Settings.Secure.class)
    public static class FailingSecure {
        /**
         * Every Settings.Secure lookup throws, so the provider's init fails during start-up.
         */
        @org.robolectric.annotation.Implementation
        public static String getString(android.content.ContentResolver resolver, String name) {
            throw new IllegalStateException("settings unavailable");
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = FailingSecure.class)
    public void aFailingProviderInitShowsTheErrorAndQuits() throws Exception {
        MainActivity activity = TestGame.start(true).get();
        // A failed provider init leaves GameSP.sp null. The error dialog shows the exception
        // message, and its button exits without finishing the activity.
        assertEquals(null, GameSP.sp);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("错误", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("settings unavailable"));
        assertTrue(TestGame.exits(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginSendsTheUserIdAndTheNetInfo() throws Exception {
        TestGame.start(true);
        User.signIn("u1001");
        game(ServiceProvider.CM_LOGIN, "");
        game(ServiceProvider.CM_LOGIN, "");
        List<String> messages = ShadowServiceProvider.messages;
        assertEquals(List.of("1001 u1001", "1113 2/2", "1001 u1001", "1113 2/2"), messages.subList(messages.size() - 4, messages.size()));
        // A second login request resends the kept user id without asking the channel again, so
        // User.login runs once.
        assertEquals("the kept id is resent", 1, QuickSDK.calls.stream().filter("User.login"::equals).count());
    }

    @Test
    public void loginBeforeInitHappensAfterItAndNeedsANetwork() throws Exception {
        MainActivity activity = startUngranted().get();
        // Login before init is dropped, not queued.
        game(ServiceProvider.CM_LOGIN, "");
        assertFalse("the provider ignores login before init", QuickSDK.calls.contains("User.login"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, the channel init fails and logs code 2. The next login retries init and logs in
        // only after it succeeds.
        NaNoPlatform.getInstance().login(activity);
        assertTrue("the channel can't init offline", GameLauncher.logged("onResult code:2"));
        shadowOf(cm).setActiveNetworkInfo(online);

        User.signIn("u7");
        NaNoPlatform.getInstance().login(activity);
        assertEquals("a failed init is tried again", 2, QuickSDK.calls.stream().filter("Sdk.init sgz_product_code"::equals).count());
        assertTrue(QuickSDK.calls.indexOf("User.login") > QuickSDK.calls.indexOf("Sdk.init sgz_product_code"));
        assertTrue(ShadowServiceProvider.messages.contains("1001 u7"));

        // With init done and no network, login logs code 0 and the channel login is not called
        // again.
        shadowOf(cm).setActiveNetworkInfo(null);
        NaNoPlatform.getInstance().login(activity);
        assertTrue(GameLauncher.logged("onResult code:0"));
        assertEquals(1, QuickSDK.calls.stream().filter("User.login"::equals).count());
    }

    @Test
    public void logoutClearsTheIdAndSwitchKeepsTheNewOne() throws Exception {
        TestGame.start(true);
        User.signIn("u1001");
        game(ServiceProvider.CM_LOGIN, "");
        game(ServiceProvider.CM_LOGOUT, "");
        assertTrue(QuickSDK.calls.contains("User.logout"));
        // Logout clears the kept id to empty and sends 1002 with an empty payload.
        assertEquals("", provider().mUserId);
        assertTrue(ShadowServiceProvider.messages.contains("1002 "));

        User.signIn("u1001");
        game(ServiceProvider.CM_LOGIN, "");
        ShadowServiceProvider.messages.clear();
        // Switching account sends only 1002 at once. The new id goes out with the next login
        // request, after that 1002.
        User.switchAccount("u2002");
        assertEquals(List.of("1002 "), ShadowServiceProvider.messages);
        game(ServiceProvider.CM_LOGIN, "");
        assertEquals("1001 u2002", ShadowServiceProvider.messages.get(1));
    }

    @Test
    public void rechargeReachesTheChannelAndIsAnsweredUnpaid() throws Exception {
        TestGame.start(true);
        game(ServiceProvider.CM_USER_ENTER_GAME, "12/Ann/" + ROLE_ID + "/5/S12");
        // Recharge fields are slash-separated, and a space inside the role name is kept. An amount
        // of 6 gives the description 60元宝, and the role's create time comes from the high word of
        // the role id.
        game(ServiceProvider.CM_RECHARGE, "12/6/3/" + ROLE_ID + "/Ann Lee/o1/S12/acc");
        OrderInfo order = Payment.orders.get(0);
        assertEquals(6.0, order.amount, 0);
        assertEquals("元宝", order.goodsName);
        assertEquals("60元宝", order.goodsDesc);
        assertEquals("3", order.goodsID);
        assertEquals(33, order.cpOrderID.length());
        assertEquals("http://pay.sgzgame.example/notify", order.callbackUrl);
        GameRoleInfo role = Payment.orderRoles.get(0);
        assertEquals(String.valueOf(0x5F5E1000L), role.roleCreateTime);
        assertEquals("Ann Lee", role.gameRoleName);
        // The channel's pay call is expected to answer unpaid.
        assertTrue(QuickSDK.calls.contains("Payment.pay " + order.cpOrderID + " 6.0 unpaid"));
    }

    @Test
    public void payBeforeInitReportsNotInited() throws Exception {
        MainActivity activity = startUngranted().get();
        // Paying before init makes no order, logs code 2 and shows the failure toast, but the game
        // keeps running.
        game(ServiceProvider.CM_RECHARGE, "1/6/3/" + ROLE_ID + "/Ann/o1/S1/acc");
        assertTrue(Payment.orders.isEmpty());
        assertTrue(GameLauncher.logged("onResult code:2"));
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void roleReportsReachTheChannel() throws Exception {
        TestGame.start(true);
        game(ServiceProvider.CM_USER_CREATE_CHAR, "12/Ann/" + ROLE_ID + "/1");
        game(ServiceProvider.CM_USER_ENTER_GAME, "12/Ann/" + ROLE_ID + "/1/S12");
        game(ServiceProvider.CM_CHAR_VIP_LEVEL_CHANGE, "12/3/0");
        game(ServiceProvider.CM_CHAR_LEVEL_UP, "acc/Ann/6");
        game(ServiceProvider.CM_USER_ENTER_GAME, "12/Bo/" + OTHER_ROLE_ID + "/3/S12");
        GameSP.uninitialize();
        // Only the create-char report is flagged as a creation. The VIP change adds no report of
        // its own: its level 3 shows in the following level-up report, which also keeps the server
        // name from the last enter-game.
        assertEquals(List.of(true, false, false, false), User.roleCreateFlags);
        assertEquals("another role, its own time", String.valueOf(0x5F5E2000L), User.roleInfos.get(3).roleCreateTime);
        GameRoleInfo levelUp = User.roleInfos.get(2);
        assertEquals("6", levelUp.gameUserLevel);
        assertEquals("3", levelUp.vipLevel);
        assertEquals("S12", levelUp.serverName);
        assertEquals(String.valueOf(0x5F5E1000L), User.roleInfos.get(0).roleCreateTime);
        assertEquals("12", User.roleInfos.get(1).serverID);
    }

    @Test
    public void accountCenterAndOpenUrl() throws Exception {
        MainActivity activity = TestGame.start(true).get();
        game(ServiceProvider.CM_ENTER_USER_CENTER, "");
        assertTrue(QuickSDK.calls.contains("Extend.callFunction 105"));
        game(ServiceProvider.CM_OPEN_URL, "www.sgzgame.example/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.sgzgame.example/news", view.getDataString());
    }

    @Test
    public void backPressAsksTheGameExitDialog() throws Exception {
        MainActivity activity = TestGame.start(true).get();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The exit dialog texts come from LanguageTips entries 15 to 17.
        assertEquals(LanguageTips.getLanguageTips(15), shadowOf(dialog).getTitle().toString());
        assertEquals(LanguageTips.getLanguageTips(16), shadowOf(dialog).getMessage().toString());
        assertEquals(LanguageTips.getLanguageTips(17), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertTrue(TestGame.exits(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        assertTrue(activity.isFinishing());

        // The reset makes the last check see only dialogs from the second start.
        ShadowDialog.reset();
        MainActivity again = TestGame.start(true).get();
        // When the channel shows its own exit dialog, a back press goes to Sdk.exit and the game's
        // dialog is not shown.
        QuickSDK.getInstance().setShowExitDialog(true);
        TestGame.exits(again::onBackPressed);
        assertTrue(QuickSDK.calls.contains("Sdk.exit"));
        assertTrue(again.isFinishing());
        assertFalse("no game exit dialog", ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void lifecycleReachesTheChannel() throws Exception {
        ActivityController<MainActivity> controller = TestGame.start(true);
        // Start-up calls are cleared so only lifecycle calls are compared. callFunction 104
        // follows every onPause, and 103 follows onResume.
        QuickSDK.calls.clear();
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("push"));
        controller.get().onActivityResult(5, 0, null);
        controller.pause().stop().destroy();
        assertEquals(List.of("Sdk.onPause", "Extend.callFunction 104", "Sdk.onStop", "Sdk.onRestart", "Sdk.onStart",
                "Sdk.onResume", "Extend.callFunction 103", "Sdk.onNewIntent", "Sdk.onActivityResult 5", "Sdk.onPause",
                "Extend.callFunction 104", "Sdk.onStop", "Sdk.onDestroy"), QuickSDK.calls);
    }
}
