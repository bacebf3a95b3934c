package com.cydator.sdk.gamehelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydator.sdk.TokenManager;
import com.cydator.sdk.api.GameSpeederSdk;
import com.cydator.sdk.gamehelper.ada.AdaHook;
import com.cydator.sdk.gamehelper.web.pine.AndroidWebHook;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Member;

import layaair.game.browser.ConchJNI;
import top.canyie.pine.Pine;
import top.canyie.pine.callback.MethodHook;

@RunWith(RobolectricTestRunner.class)
public class SpeedControlsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HelperControl.getInstance().setShowBall(false);
        TokenManager.saveToken("test-token");
        GameHelper.getInstance().init(activity);
    }

    private ImageView ball(Activity on) {
        ViewGroup content = on.findViewById(android.R.id.content);
        return content.getChildCount() == 0 ? null : (ImageView) content.getChildAt(content.getChildCount() - 1);
    }

    private View dialogView(String id) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("gamehelper_speed");
        return dialog.getDialog().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private String speedText() {
        return ((TextView) dialogView("gamehelper_text_speed_max")).getText().toString();
    }

    private void openDialog() {
        HelperControl.getInstance().setShowBall(true);
        HelperControl.getInstance().showFloat(activity, false);
        ball(activity).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theFloatBallShowsOnlyWhenAllowedAndOpensTheDialog() {
        HelperControl.getInstance().showFloat(activity, false);
        assertNull(ball(activity));
        openDialog();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("gamehelper_speed"));
        assertEquals(activity.getResources().getDrawable(0x7f020008, null).getIntrinsicWidth(),
                ball(activity).getDrawable().getIntrinsicWidth());

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        HelperControl.getInstance().handleActivityRestart(next);
        assertNotNull(ball(next));
        assertNull("moved off the old activity", ball(activity));
    }

    @Test
    public void theDialogStepsKeepsAndPlaysTheSpeed() {
        SpUtil.setIntSpeed(9);
        SpUtil.setIsEnableSpeed(false);
        openDialog();
        assertEquals("x9", speedText());
        View plus = dialogView("gamehelper_images_accelerate_plus");
        View less = dialogView("gamehelper_images_accelerate_less");
        plus.performClick();
        plus.performClick();
        assertEquals("x10 is the top", "x10", speedText());
        assertEquals(10, SpUtil.getIntSpeed());
        SeekBar bar = (SeekBar) dialogView("gamehelper_id_seekbar_process");
        assertEquals(105, bar.getProgress());
        bar.setProgress(17);
        assertEquals("snaps to the step", 15, bar.getProgress());
        assertEquals("x1", speedText());
        assertEquals("a drag is kept", 1, SpUtil.getIntSpeed());
        less.performClick();
        less.performClick();
        assertEquals("x0.5 at position 0", "x0.5", speedText());
        assertEquals(0, SpUtil.getIntSpeed());

        dialogView("gamehelper_images_play_accelerate").performClick();
        assertTrue(SpUtil.getIsEnableSpeed());
        assertEquals(0.5f, GameHelper.getInstance().getConfigWrapper().getSmartSpeed(), 0);
        plus.performClick();
        assertEquals(1f, GameHelper.getInstance().getConfigWrapper().getSpeed(), 0);
        dialogView("gamehelper_images_play_accelerate").performClick();
        assertFalse(GameHelper.getInstance().getConfigWrapper().isEnable());

        TokenManager.saveToken("");
        plus.performClick();
        dialogView("gamehelper_images_play_accelerate").performClick();
        assertEquals("no token, no change", "x1", speedText());
        assertEquals(1, SpUtil.getIntSpeed());
        assertFalse(SpUtil.getIsEnableSpeed());
    }

    @Test
    public void speedReachesWebViewsEnginesAndAda() throws Throwable {
        WebView webView = new WebView(activity);
        AndroidWebHook.initWebViewClientWithCheck(webView, null);
        ConchJNI.scripts.clear();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        GameHelper.getInstance().setMultiple(2f);
        assertEquals("javascript:window.setEnable(false);", shadowOf(webView).getLastLoadedUrl());
        GameHelper.getInstance().setEnable(true);
        assertEquals("javascript:window.setEnable(true);", shadowOf(webView).getLastLoadedUrl());
        assertEquals("if(window.Laya){Laya.timer.scale=2.000000;}", ConchJNI.scripts.get(ConchJNI.scripts.size() - 1));
        assertEquals("if(window.cc){cc.director.getScheduler().setTimeScale(2.000000);}",
                Cocos2dxJavascriptJavaBridge.scripts.get(Cocos2dxJavascriptJavaBridge.scripts.size() - 1));
        assertEquals("if(window.Laya){Laya.timer.scale=1.000000;}", ConchJNI.scripts.get(0));

        AdaHook.hookAda();
        Member wait = adapter.AdaApplicationImp.GameSurface.class.getDeclaredMethod("waitFrame", long.class);
        MethodHook hook = Pine.hooks.get(wait).get(0);
        Pine.CallFrame frame = new Pine.CallFrame(wait, null, new Object[] {16L});
        hook.beforeCall(frame);
        assertEquals("waits divided by the speed", 8L, frame.args[0]);
        Pine.CallFrame none = new Pine.CallFrame(wait, null, new Object[] {0L});
        hook.beforeCall(none);
        assertEquals(0L, none.args[0]);

        assertEquals(1000L, AdaHook.injectTime(1000));
        assertEquals(1200L, AdaHook.injectTime(1100));
        assertEquals("time never runs back", 1200L, AdaHook.injectTime(900));

        GameSpeederSdk.disableSpeed();
        assertEquals(1f, GameHelper.getInstance().getConfigWrapper().getSmartSpeed(), 0);
        assertEquals("javascript:window.setEnable(false);", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void settingsSurviveARestart() {
        SpUtil.setIntSpeed(4);
        SpUtil.setIsEnableSpeed(true);
        GameHelper.getInstance().setEnable(false);
        GameHelper.getInstance().setMultiple(1f);
        GameHelper.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(4f, GameHelper.getInstance().getConfigWrapper().getSpeed(), 0);
        assertTrue(GameHelper.getInstance().getConfigWrapper().isEnable());
        assertEquals(4, activity.getSharedPreferences("gamehelper_config", 0).getInt("int_speed", -1));
    }
}
