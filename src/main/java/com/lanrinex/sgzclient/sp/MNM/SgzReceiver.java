/*
 * Receives push-service broadcasts and routes each one by its action string. Registration,
 * custom-message, notification-received, rich-push and connection events go to the game through
 * ServiceProvider.sendGameMessage on the current GameSP.sp. An opened notification is reported
 * back to JPush and opens PushActivity with the same extras. printBundle only builds the log text
 * for the incoming extras.
 */
package com.lanrinex.sgzclient.sp.MNM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lanrinex.sgzclient.MainActivity;
import com.lanrinex.sgzclient.sp.core.GameSP;
import com.lanrinex.sgzclient.sp.core.ServiceProvider;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SgzReceiver extends BroadcastReceiver{
	enum ELocalNotificationId
	{
		eln_resource,
		eln_Guner,
		eln_Cannon,
		eln_Plane,
		eln_Tank,
		eln_Trap
	}

	private static final String TAG = "JPush";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        // The provider is read once per broadcast; while it is null, every event is only logged
        // and nothing reaches the game.
        ServiceProvider sp = GameSP.sp;
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            if (sp!=null) {
                ServiceProvider.sendGameMessage(sp, ServiceProvider.JM_ACTION_REGISTRATION, regId);
            }
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

			// Custom messages are passed on only while MainActivity reports itself in the
			// foreground; otherwise they are only logged.
			if (MainActivity.sIsForeground) {
				String extras = bundle.getString("cn.jpush.android.EXTRA");
                if (sp!=null) {
                    ServiceProvider.sendGameMessage(sp, ServiceProvider.JM_ACTION_MESSAGE_RECEIVED, extras);
                }
			}
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            if (sp!=null) {
                // The notification id is sent as decimal text, e.g. 42 becomes "42".
                ServiceProvider.sendGameMessage(sp, ServiceProvider.JM_ACTION_NOTIFICATION_RECEIVED, String.valueOf(notifactionId));
            }
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			String msg_id = bundle.getString("cn.jpush.android.MSG_ID");
		    JPushInterface.reportNotificationOpened(context, msg_id);

			Intent i = new Intent(context, PushActivity.class);
			i.putExtras(bundle);
			// A receiver has no activity task of its own, so starting an activity from its context
			// needs FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);

		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
			String page = bundle.getString("cn.jpush.android.EXTRA");
            if (sp!=null) {
                ServiceProvider.sendGameMessage(sp, ServiceProvider.JM_ACTION_RICHPUSH_CALLBACK, page);
            }
		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			// The connected flag is only logged; the game receives the current registration id,
			// and nothing is sent while MainActivity.singleton is null.
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            if (MainActivity.singleton !=null) {
                String regId = JPushInterface.getRegistrationID(MainActivity.singleton);
                if (sp!=null) {
                    ServiceProvider.sendGameMessage(sp, ServiceProvider.JM_ACTION_CONNECTION_CHANGE, regId);
                }
            }
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Notification id and connection state are read with their typed getters because
		// Bundle.getString returns null for values that are not Strings.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
			else if(key.equals("cn.jpush.android.EXTRA")){
				// An empty extra adds no line to the output at all.
				if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					// Each JSON member becomes its own line: '{"a":"1","b":"2"}' gives "[a - 1]"
					// and "[b - 2]" under the extra key.
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// On a parse error the lines built so far stay in the output, and the loop
					// moves on to the next bundle key.
					Log.e(TAG, "Get message extra JSON error!");
				}
				
			}else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
