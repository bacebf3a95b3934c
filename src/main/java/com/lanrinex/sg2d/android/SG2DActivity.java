/*
 * Runs a native 2D engine inside an Activity. The parameterized onCreate overload sets orientation
 * and render options, then builds an SG2DAppIniter whose single step calls initializeApplication;
 * that step starts at once when initApp is true, or else on the first back press.
 * initializeApplication creates the native application, requires OpenGL ES 2.0, installs a
 * GLESView, and only then stores the handle in cApplication, which gates every native call in the
 * lifecycle methods and runFrame. With threaded rendering on, a CountDownTimer drives runFrame
 * about every 16 ms between start or resume and pause or stop.
 */
package com.lanrinex.sg2d.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

/** 2D系统的Activity类. */
public class SG2DActivity extends Activity implements SG2DErrorReporter  {

	protected SG2DAppIniter mInitializer;
	
	protected GLESView glView;
	
	protected boolean mInitStarted;

	protected int mAntiAlias;
	
	protected boolean mThreadingRender;
	
	protected boolean mDepthAndStencilEnabled;
	
	/**
	 * Native application handle; 0 means not yet initialized, failed, or already released.
	 */
	protected long cApplication;
	
	protected CountDownTimer mTimer;
	
	public GLESView getGLESView() { return this.glView; }
	
	protected void initializeApplication() {
		// A failed attempt leaves cApplication at 0, so a later call initializes again.
		if (cApplication == 0) {
			try {
				///-----------------------------------------
				// 1.初始化Application. 
				///-----------------------------------------
				String packageName = getPackageName();			
				String resourcePath = getPackageResourcePath();
				
				String docPath = getFilesDir().getPath();
				String cachePath = getCacheDir().getPath();
				
				long appHandler = SG2DNative.applicationInitialize(this, packageName, 
						resourcePath, docPath, cachePath);
				
				///-----------------------------------------
				// 2.设置OpenGLES版本为2.0, 设置Surface显示.
				///-----------------------------------------
				final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
				
				int openesVersion = activityManager.getDeviceConfigurationInfo().reqGlEsVersion;
				
				// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is ES
				// 2.0.
				if (openesVersion < 0x20000) {
					// The native application is released, then an Error is thrown so the catch
					// below reports it, and cApplication stays 0.
					SG2DNative.applicationExit(appHandler);
					throw new Error("OpenGL 2.0 unsupport!");
				}
				
				glView = new GLESView(this, 2, appHandler, mAntiAlias, mDepthAndStencilEnabled, mThreadingRender);
				
				// 查子视图原点
				View contentView = getWindow().findViewById(android.R.id.content);
				
				// Read before glView becomes the content view, so it is the content view's top at
				// that moment.
				glView.mContentTopHeight = contentView.getTop();
				
				setContentView(glView.getView());

				// Set last, so the lifecycle methods and runFrame see a non-zero handle only once
				// the view exists.
				cApplication = appHandler;
			}
			catch (Error e) {
				reportError("InitApp", e.getMessage());
			}
		}
	}
	
	@Override 
	public void onBackPressed() {
		// If initialization was deferred (initApp false), the first back press starts it. Later
		// presses are swallowed until every init step is posted, then behave normally.
		if (!mInitStarted) {
			mInitStarted = true;
			mInitializer.runNext();
		}
		else 
		if (!mInitializer.completed()) {
			// Not completed initialization, disable back pressed
		}
		else {			
			super.onBackPressed();
		}
	}
	
	/**
	 * Not a framework override: it runs only when a subclass calls it, and it calls super.onCreate
	 * itself.
	 */
	protected void onCreate(Bundle savedInstanceState, int oriention, boolean initApp, 
			int antiAlias, boolean depthAndStencilEnabled, boolean threadingRender) {

		super.onCreate(savedInstanceState);
		
		// The first activity created claims the static reference; onDestroy releases it only if it
		// still points here.
		if (SG2DNative.context == null) {
			SG2DNative.context = this;
		}
		
		// 横竖屏幕状态处理
		setRequestedOrientation(oriention);
		
		// 属性
		mAntiAlias = antiAlias;
		mDepthAndStencilEnabled = depthAndStencilEnabled;
		mThreadingRender = threadingRender;
		
		// 设置Initializer, 并启动各初始化任务.
		mInitializer = new SG2DAppIniter(this);
		
		setupInitializer(mInitializer);
		
		if (initApp) {
			mInitStarted = true;
			mInitializer.runNext();
		}
	}
	
	@Override
	public void onDestroy() {
		// The native app is released before super.onDestroy and the handle is cleared, so no later
		// call reaches a freed application.
		if (cApplication != 0) {
			SG2DNative.applicationExit(cApplication);
			cApplication = 0;
		}
		
		super.onDestroy();
		
		if (SG2DNative.context == this) {
			SG2DNative.context = null;
		}
		
	}
	
	@Override
	public void onPause() {
		// The timer is stopped before the native pause, so no frame runs against a paused
		// application.
		stopFrameTimer();
		
		if (cApplication != 0) {
			if (glView != null) glView.onPause();
			
			// Pause
			SG2DNative.applicationPause(cApplication);
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if (cApplication != 0) {
			if (glView != null) {
				glView.onResume();
				glView.requestFocus();
			}
			
			SG2DNative.applicationResume(cApplication);
		}
		
		// startFrameTimer does nothing while a timer exists, so calls from both onStart and
		// onResume create only one timer.
		startFrameTimer();
		
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		startFrameTimer();
	}
	
	@Override
	public void onStop() {
		
		stopFrameTimer();
		
		super.onStop();
	}
	
	public void reportError(String title, String msg) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("OK", null)
				.show();
	}
	
	protected void runFrame() {
		if (cApplication != 0) {
			// Frames are skipped while the view reports a 0 render window.
			long cRenderWindow = glView.getRenderWindow();
			
			if (cRenderWindow != 0) {
				SG2DNative.applicationRunFrame(cApplication, cRenderWindow);
			}
		}
	}
	
	/** 设置启动过程中的各个阶段 */
	protected void setupInitializer(SG2DAppIniter initializer) {
		
		initializer.addInitializer(new SG2DAppIniter.InitTerm() {

			@Override
			public void run() {
				
				initializeApplication();
				
				// Queues the next init step through the initer's handler.
				complete();
			}
			
		});
		
	}
	
	/** 启动定时器做主刷新 */
	protected void startFrameTimer() {
		if (mThreadingRender) {
			if (mTimer == null) {
				// 1000/60 is integer division, giving a 16 ms tick; Long.MAX_VALUE as the duration
				// keeps the timer ticking until stopFrameTimer cancels it.
				mTimer = new CountDownTimer(Long.MAX_VALUE, 1000/60) {
					public void onTick(long millisUntilFinished) {
						runFrame();
					}
					
					public void onFinish() {
						
					}
				};
				
				mTimer.start();
			}
		}
	}
	
	/** 停止定时器 */
	protected void stopFrameTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
