package com.lanrinex.sgzclient;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cydator.sdk.GameSpeedZhipianSdk;
import com.lanrinex.sg2d.android.SG2DActivity;
import com.lanrinex.sgzclient.sp.core.GameSP;
import com.lanrinex.sgzclient.update.VersionUpdate;
import com.lanrinex.sgzclient.update.VersionUpdateView;

import java.util.ArrayList;
import java.util.Locale;

/** 游戏的主Activity: 启动引擎、运营商模块与版本检查, 并把生命周期事件交给注册的处理器. */
public class MainActivity extends SG2DActivity {

	/**
	 * Set before super.onCreate so code run during engine start can reach it. onDestroy clears it
	 * only while it is still this, so a newer activity's reference survives.
	 */
	public static MainActivity singleton;

	/** resume与pause之间为true */
	public static boolean sIsForeground = false;

	public interface ActivityResultHandler { void onResult(int requestCode, int resultCode, Intent intent); }

	public interface ActivityCreateHandler { void onResult(Bundle bundle); }

	public interface NewIntentHandler { void onNewIntent(Intent intent); }

	public interface ConfigChangeHandler { void onConfigChange(Configuration configuration); }

	public interface RequestPermissionsResultHandler {
		void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
	}

	/**
	 * Only one back handler; registering replaces the previous one. The lists run in registration
	 * order.
	 */
	private Runnable mBackPressedHandler;
	private final ArrayList<Runnable> mStartHandlers = new ArrayList<Runnable>();
	private final ArrayList<Runnable> mPauseHandlers = new ArrayList<Runnable>();
	private final ArrayList<Runnable> mResumeHandlers = new ArrayList<Runnable>();
	private final ArrayList<Runnable> mStopHandlers = new ArrayList<Runnable>();
	private final ArrayList<Runnable> mDestroyHandlers = new ArrayList<Runnable>();
	private final ArrayList<Runnable> mRestartHandlers = new ArrayList<Runnable>();
	private final ArrayList<ActivityResultHandler> mActivityResultHandlers = new ArrayList<ActivityResultHandler>();
	private final ArrayList<ActivityCreateHandler> mActivityCreateHandlers = new ArrayList<ActivityCreateHandler>();
	private final ArrayList<NewIntentHandler> mNewIntentHandlers = new ArrayList<NewIntentHandler>();
	private final ArrayList<ConfigChangeHandler> mConfigChangeHandlers = new ArrayList<ConfigChangeHandler>();
	private final ArrayList<RequestPermissionsResultHandler> mPermissionsHandlers = new ArrayList<RequestPermissionsResultHandler>();

	public void registerOnBackPressedHandler(Runnable handler) { mBackPressedHandler = handler; }
	public void registerStartHandler(Runnable handler) { mStartHandlers.add(handler); }
	public void registerPauseHandler(Runnable handler) { mPauseHandlers.add(handler); }
	public void registerResumeHandler(Runnable handler) { mResumeHandlers.add(handler); }
	public void registerStopHandler(Runnable handler) { mStopHandlers.add(handler); }
	public void registerDestoryandler(Runnable handler) { mDestroyHandlers.add(handler); }
	public void registerRestartHandler(Runnable handler) { mRestartHandlers.add(handler); }
	public void registerActivityResultHandler(ActivityResultHandler handler) { mActivityResultHandlers.add(handler); }
	public void registerActivityCreateHandler(ActivityCreateHandler handler) { mActivityCreateHandlers.add(handler); }
	public void registerNewIntentHandler(NewIntentHandler handler) { mNewIntentHandlers.add(handler); }
	public void registerConfigChangeHandler(ConfigChangeHandler handler) { mConfigChangeHandlers.add(handler); }
	public void registerRequestPermissionsHandlers(RequestPermissionsResultHandler handler) { mPermissionsHandlers.add(handler); }

	private static void runAll(ArrayList<Runnable> handlers) {
		// Iterates a copy, so a handler may register more handlers without a
		// ConcurrentModificationException; new ones run from the next event on.
		for (Runnable handler : new ArrayList<Runnable>(handlers)) {
			handler.run();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		singleton = this;
		// Set before the engine starts, so tips shown during start use this language.
		LanguageTips.setLanguage(languageOf(Locale.getDefault()));

		super.onCreate(savedInstanceState, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, true, 0, false, true);

		GameSP.initialize("MNM");
		// Create handlers run after the engine's onCreate and GameSP are ready. A handler
		// registered after this point never sees onCreate.
		for (ActivityCreateHandler handler : new ArrayList<ActivityCreateHandler>(mActivityCreateHandlers)) {
			handler.onResult(savedInstanceState);
		}

		GameSpeedZhipianSdk.start(this);
		new VersionUpdate(this, new RespackManager(this), new VersionUpdateView(this)).start();
	}

	/** zh-TW为繁体中文, 其它中文为简体, 非中文为en-AR */
	static String languageOf(Locale locale) {
		// For example zh_HK gives zh-TW, zh_SG gives zh-CN and fr_FR gives en-AR. A Hant script
		// also counts as traditional outside these regions.
		if (!"zh".equals(locale.getLanguage())) {
			return "en-AR";
		}
		String country = locale.getCountry();
		boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country)
				|| "HK".equals(country) || "MO".equals(country);
		return traditional ? "zh-TW" : "zh-CN";
	}

	@Override
	public void onBackPressed() {
		// Until engine init has started and completed, back goes to default handling even with a
		// handler registered.
		if (mInitStarted && mInitializer.completed() && mBackPressedHandler != null) {
			mBackPressedHandler.run();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		runAll(mStartHandlers);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		runAll(mRestartHandlers);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set before the resume handlers run and cleared before the pause handlers, so handlers
		// see the new state.
		sIsForeground = true;
		runAll(mResumeHandlers);
	}

	@Override
	public void onPause() {
		// Pause, stop and destroy handlers run before the superclass step; start, restart and
		// resume handlers run after it.
		sIsForeground = false;
		runAll(mPauseHandlers);
		super.onPause();
	}

	@Override
	public void onStop() {
		runAll(mStopHandlers);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		runAll(mDestroyHandlers);
		// Uninitialized after the destroy handlers, so they can still use GameSP.
		GameSP.uninitialize();
		super.onDestroy();
		if (singleton == this) {
			singleton = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (ActivityResultHandler handler : new ArrayList<ActivityResultHandler>(mActivityResultHandlers)) {
			handler.onResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (NewIntentHandler handler : new ArrayList<NewIntentHandler>(mNewIntentHandlers)) {
			handler.onNewIntent(intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (ConfigChangeHandler handler : new ArrayList<ConfigChangeHandler>(mConfigChangeHandlers)) {
			handler.onConfigChange(newConfig);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (RequestPermissionsResultHandler handler : new ArrayList<RequestPermissionsResultHandler>(mPermissionsHandlers)) {
			handler.onRequestPermissionResult(requestCode, permissions, grantResults);
		}
	}
}
