// Stand-in for the push client (cn.jpush.android, not served): a small working replacement of its
// local part. The registration id is made once and kept; alias and tags are kept after the
// client's tag rule; local notifications are scheduled, replaced and removed by id and posted at
// their time with the app's notification manager. Nothing is sent to a push server.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    private static final String PREFS = "jpush_client";
    private static final String CHANNEL = "jpush_local";
    private static final int MAX_TAG_BYTES = 40;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Long, Runnable> scheduled = new HashMap<>();

    /** Makes the registration id on first start and tells the app's receiver. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString("registration_id", "");
        if (regId.isEmpty()) {
            regId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs.edit().putString("registration_id", regId).apply();
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
                .addCategory(context.getPackageName()).putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    /** "" until the client was started once. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        boolean valid = alias != null && (alias.isEmpty() || isValidTag(alias));
        if (valid) prefs(context).edit().putString("alias", alias).apply();
        // The callback runs at once here; the real client answers only after its server replies.
        if (callback != null) callback.gotResult(valid ? 0 : 6002, alias, null);
    }

    public static String getAlias(Context context) {
        return prefs(context).getString("alias", "");
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        Set<String> valid = filterValidTags(tags);
        boolean ok = valid.size() == tags.size();
        if (ok) prefs(context).edit().putStringSet("tags", valid).apply();
        if (callback != null) callback.gotResult(ok ? 0 : 6001, null, tags);
    }

    public static Set<String> getTags(Context context) {
        return new LinkedHashSet<>(prefs(context).getStringSet("tags", new LinkedHashSet<String>()));
    }

    /** The client's tag rule: letters, digits and _!@#$&*+=.|- only, at most 40 bytes. */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        for (String tag : tags) {
            if (tag != null && isValidTag(tag)) valid.add(tag);
        }
        return valid;
    }

    private static boolean isValidTag(String tag) {
        return tag.matches("[\\p{L}\\p{N}_!@#$&*+=.|\\-]+")
                && tag.getBytes(StandardCharsets.UTF_8).length <= MAX_TAG_BYTES;
    }

    public static void addLocalNotification(final Context context, final JPushLocalNotification ln) {
        removeLocalNotification(context, ln.getNotificationId());
        final Context app = context.getApplicationContext();
        Runnable post = new Runnable() {
            public void run() {
                scheduled.remove(ln.getNotificationId());
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Local", NotificationManager.IMPORTANCE_DEFAULT));
                Notification notification = new Notification.Builder(app, CHANNEL)
                        .setContentTitle(ln.getTitle()).setContentText(ln.getContent())
                        .setSmallIcon(app.getApplicationInfo().icon).setAutoCancel(true).build();
                // builderId is ignored in this stub; the real client uses it to pick the
                // notification style.
                manager.notify((int) ln.getNotificationId(), notification);
            }
        };
        scheduled.put(ln.getNotificationId(), post);
        handler.postDelayed(post, Math.max(0, ln.getBroadcastTime().getTime() - System.currentTimeMillis()));
    }

    /** Removes the scheduled notification with this id, and the one shown. */
    public static void removeLocalNotification(Context context, long notificationId) {
        Runnable pending = scheduled.remove(notificationId);
        if (pending != null) handler.removeCallbacks(pending);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel((int) notificationId);
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putString("last_opened", msgId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
