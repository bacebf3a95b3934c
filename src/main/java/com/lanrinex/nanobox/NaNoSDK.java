package com.lanrinex.nanobox;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanrinex.nanobox.log.NaNoLog;
import com.lanrinex.nanobox.param.SDKParams;
import com.lanrinex.nanobox.platform.NaNoInitListener;
import com.lanrinex.nanobox.verify.LoginResult;
import com.lanrinex.nanobox.verify.VerifyToken;
import com.lanrinex.nanobox.view.PrivacyDialog;

/**
 * The platform core: holds the game activity and application, hands the activity's lifecycle to
 * the channel bridge's callback, and turns the bridge's results into the game's listener calls.
 */
public class NaNoSDK {
    /** onResult codes */
    public static final int CODE_INIT_SUCCESS = 1;
    public static final int CODE_INIT_FAIL = 2;
    public static final int CODE_LOGIN_SUCCESS = 4;
    public static final int CODE_LOGIN_FAIL = 5;

    /**
     * The one shared instance, made on the first getInstance call and kept for the life of the
     * process.
     */
    private static NaNoSDK instance;

    /**
     * Package-visible; while it is null, getApplication falls back to the activity's application,
     * and returns null before init.
     */
    Application application;
    private Activity activity;
    private NaNoInitListener listener;
    private ActivityCallbackAdapter activityCallback;
    /**
     * onCreate keeps the bundle so that the replay after the privacy dialog gives the bridge the
     * same state. It stays null until onCreate runs.
     */
    private Bundle savedInstanceState;

    public static NaNoSDK getInstance() {
        if (instance == null) {
            instance = new NaNoSDK();
        }
        return instance;
    }

    /**
     * Keeps the game's activity and listener and shows the privacy dialog with the bundled page;
     * once the user agrees, starts the channel bridge with the app's settings. Refusing finishes
     * the activity.
     */
    public void init(final Activity activity, NaNoInitListener listener) {
        this.activity = activity;
        this.listener = listener;
        PrivacyDialog.show(activity, "", new PrivacyDialog.OnAgreeListener() {
            @Override
            public void onAgree() {
                // The bridge's init runs only from the agree callback, so the game's listener
                // hears nothing of init until the user agrees.
                ELangQuickSDK.getInstance().initSDK(new SDKParams(getMetaData(activity)));
                // The activity was created, started and resumed behind the dialog: the bridge
                // gets those steps now.
                NaNoSDK.this.onCreate(savedInstanceState);
                NaNoSDK.this.onStart();
                NaNoSDK.this.onResume();
            }
        });
    }

    /** The application's meta-data from the manifest. */
    public static Bundle getMetaData(Activity activity) {
        // If the package is not found, this returns an empty bundle. metaData itself is null when
        // the manifest declares no meta-data; SDKParams turns null into an empty bundle.
        try {
            return activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public Activity getActivity() { return activity; }

    public Application getApplication() {
        return application != null ? application : (activity == null ? null : activity.getApplication());
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) { this.activityCallback = callback; }

    /**
     * Forwards only the init codes and login failure, which reaches the game with a null result.
     * CODE_LOGIN_SUCCESS and any other code are only logged, because a login success arrives
     * through onLoginResult with its token.
     */
    public void onResult(int code, String msg) {
        NaNoLog.d(NaNoLog.TAG, "onResult code:" + code + ", msg:" + msg);
        if (listener == null) {
            return;
        }
        if (code == CODE_INIT_SUCCESS || code == CODE_INIT_FAIL) {
            listener.onInitResult(code, msg);
        } else if (code == CODE_LOGIN_FAIL) {
            listener.onLoginResult(code, null);
        }
    }

    /**
     * token must be non-null. The game gets only the user id; the access token and extra data are
     * not passed on.
     */
    public void onLoginResult(VerifyToken token) {
        if (listener != null) {
            listener.onLoginResult(CODE_LOGIN_SUCCESS, new LoginResult(token.getUserId()));
        }
    }

    public void onSwitchAccount(VerifyToken token) {
        if (listener != null) {
            listener.onSwitchAccount(new LoginResult(token.getUserId()));
        }
    }

    public void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * Every lifecycle method does nothing until setActivityCallback is called. Events that come
     * earlier are dropped, not queued.
     */
    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        if (activityCallback != null) activityCallback.onCreate(savedInstanceState);
    }

    public void onStart() {
        if (activityCallback != null) activityCallback.onStart();
    }

    public void onRestart() {
        if (activityCallback != null) activityCallback.onRestart();
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onStop() {
        if (activityCallback != null) activityCallback.onStop();
    }

    public void onDestroy() {
        if (activityCallback != null) activityCallback.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) activityCallback.onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) activityCallback.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
