package com.lanrinex.sgzclient.sp.MNM;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanrinex.nanobox.NaNoApplication;
import com.lanrinex.nanobox.NaNoSDK;
import com.lanrinex.sgzclient.MainActivity;
import com.lanrinex.sgzclient.TestGame;
import com.lanrinex.sgzclient.sp.core.GameSP;
import com.lanrinex.sgzclient.sp.core.ServiceProvider;
import com.lanrinex.stubs.ShadowServiceProvider;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * GameSP.sp exists only after a start; idling runs what the provider posts.
     */
    private static void game(int msg, String payload) {
        GameSP.sp.handleGameMessage(msg, payload);
        shadowOf(getMainLooper()).idle();
    }

    private static void broadcast(Intent intent) {
        // Package and category reach only the app's own receiver, as the client's init sends.
        app().sendBroadcast(intent.setPackage(app().getPackageName()).addCategory(app().getPackageName()));
        shadowOf(getMainLooper()).idle();
    }

    private static List<Notification> shown() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theApplicationStartsThePushClientAndTheGameGetsTheId() throws Exception {
        assertTrue(app() instanceof NaNoApplication);
        assertEquals(app(), NaNoSDK.getInstance().getApplication());
        // The application already started the push client, so the id exists before the game; the
        // stub makes 18 characters.
        String regId = JPushInterface.getRegistrationID(app());
        assertEquals(18, regId.length());
        TestGame.start(true);
        ShadowServiceProvider.messages.clear();
        game(ServiceProvider.CM_REQ_JPUSH_REG_ID, "");
        assertEquals(List.of("3101 " + regId), ShadowServiceProvider.messages);

        // With the client's prefs cleared the id is "" and the provider sends nothing.
        app().getSharedPreferences("jpush_client", Context.MODE_PRIVATE).edit().clear().commit();
        game(ServiceProvider.CM_REQ_JPUSH_REG_ID, "");
        assertEquals("nothing for an empty id", 1, ShadowServiceProvider.messages.size());
    }

    @Test
    public void aliasAndTagsAreKeptAfterTheTagRule() throws Exception {
        TestGame.start(true);
        ServiceProvider sp = GameSP.sp;
        // "tag" replaces the set, "addtag" adds one; an empty value or one failing the tag rule is
        // dropped, leaving the kept tags.
        game(ServiceProvider.CM_SET_PUSH, "{\"type\":\"alias\",\"value1\":\"player_1\"}");
        game(ServiceProvider.CM_SET_PUSH, "{\"type\":\"tag\",\"value1\":\"vip\"}");
        game(ServiceProvider.CM_SET_PUSH, "{\"type\":\"addtag\",\"value1\":\"s1\"}");
        game(ServiceProvider.CM_SET_PUSH, "{\"type\":\"addtag\",\"value1\":\"bad tag\"}");
        game(ServiceProvider.CM_SET_PUSH, "{\"type\":\"addtag\",\"value1\":\"\"}");
        game(ServiceProvider.CM_SET_PUSH, "{\"type\":\"tag\"");  // bad JSON: printed, nothing set
        assertEquals("player_1", JPushInterface.getAlias(app()));
        assertEquals(Set.of("vip", "s1"), JPushInterface.getTags(app()));
        assertEquals(Set.of("vip", "s1"), sp.mTags);
        // Non-Latin letters pass; a space, an empty tag and 41 bytes fail.
        assertEquals(Set.of("s1", "服_2"), JPushInterface.filterValidTags(Set.of("s1", "服_2", "a b", "", "x".repeat(41))));
        game(ServiceProvider.CM_SET_PUSH, "{\"type\":\"tag\",\"value1\":\"s9\"}");
        assertEquals(Set.of("s9"), JPushInterface.getTags(app()));
    }

    @Test
    public void localNotificationsAreScheduledReplacedAndRemoved() throws Exception {
        TestGame.start(true);
        // Payload id/text/seconds/flag: due after 60 s, so nothing at 59 s and one at 61 s.
        game(ServiceProvider.CM_SET_LOCAL_NOTIFICATION, "5/体力已满/60/0");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(shown().isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, shown().size());
        assertEquals("三国志", shadowOf(shown().get(0)).getContentTitle().toString());
        assertEquals("体力已满", shadowOf(shown().get(0)).getContentText().toString());

        // Reusing an id cancels the shown and the pending one; this 30 s one is replaced before it
        // fires.
        game(ServiceProvider.CM_SET_LOCAL_NOTIFICATION, "5/旧的/30/0");
        assertTrue("the same id replaces it", shown().isEmpty());
        game(ServiceProvider.CM_SET_LOCAL_NOTIFICATION, "5/新的/60/0");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, shown().size());
        assertEquals("新的", shadowOf(shown().get(0)).getContentText().toString());

        // Flag 1 or 0 seconds only cancels: ids 6 and 7 never show and id 5's shown one goes.
        game(ServiceProvider.CM_SET_LOCAL_NOTIFICATION, "6/a/60/1");
        game(ServiceProvider.CM_SET_LOCAL_NOTIFICATION, "7/b/0/0");
        game(ServiceProvider.CM_SET_LOCAL_NOTIFICATION, "5/c/0/0");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue("flag 1 or no time only removes", shown().isEmpty());
    }

    @Test
    public void pushBroadcastsBecomeGameMessages() throws Exception {
        Intent custom = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "m").putExtra("cn.jpush.android.EXTRA", "{\"k\":\"v\"}");
        TestGame.reset();
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.NOTIFICATION_ID", 4));
        assertTrue("dropped while there is no provider", ShadowServiceProvider.messages.isEmpty());

        TestGame.start(true);
        ShadowServiceProvider.messages.clear();
        broadcast(new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "r1"));
        broadcast(custom);
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.NOTIFICATION_ID", 4));
        broadcast(new Intent("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK").putExtra("cn.jpush.android.EXTRA", "page"));
        broadcast(new Intent("cn.jpush.android.intent.CONNECTION").putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        // In the background a custom message is not passed on, so one 3102 only.
        MainActivity.sIsForeground = false;
        broadcast(custom);
        // The connection change reports the client's stored id, not r1 from the earlier broadcast.
        assertEquals(List.of("3101 r1", "3102 {\"k\":\"v\"}", "3103 4", "3105 page",
                "3106 " + JPushInterface.getRegistrationID(app())), ShadowServiceProvider.messages);
    }

    @Test
    public void aTappedNotificationOpensPushActivityWhichBringsTheGameBack() throws Exception {
        TestGame.start(true);
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.MSG_ID", "msg9").putExtra("cn.jpush.android.EXTRA", ""));
        // The receiver reports the opened message id to the client and starts PushActivity with
        // it.
        assertEquals("msg9", app().getSharedPreferences("jpush_client", Context.MODE_PRIVATE).getString("last_opened", null));
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("msg9", open.getStringExtra("cn.jpush.android.MSG_ID"));

        Activity push = Robolectric.buildActivity(PushActivity.class, open).create().get();
        Intent game = shadowOf(push).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        // Reorder-to-front brings the running game forward; PushActivity then finishes without
        // sending 3104 itself.
        assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertEquals("msg9", game.getStringExtra("cn.jpush.android.MSG_ID"));
        assertTrue(push.isFinishing());
        assertFalse(ShadowServiceProvider.messages.stream().anyMatch(m -> m.startsWith("3104")));
    }
}
