package com.lanrinex.sg2d.android;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** 引擎的GL视图: 绘制窗口的创建与绘制, 以及触摸/按键/文字输入事件的转发. */
public class GLESView extends GLSurfaceView implements GLSurfaceView.Renderer {

	/** 为true时文字输入交给Android的编辑框, 不再发给引擎 */
	public static boolean UseAndroidEdit = false;

	/** 内容视图的顶部偏移 */
	public int mContentTopHeight;

	private final long mApp;
	private final int mGLVersion;
	private final boolean mDepthAndStencil;
	private final boolean mThreadingRender;
	private final GLESFrameHandler mFrameHandler;
	private boolean mFramesRunning;
	private long mSession;
	/**
	 * volatile because the GL thread writes it in onSurfaceChanged while other threads read it
	 * through getRenderWindow; 0 means not yet created.
	 */
	private volatile long mRenderWindow;

	public GLESView(Activity activity, int glVersion, long appHandle, int antiAlias,
			boolean depthAndStencil, boolean threadingRender) {
		super(activity);
		mApp = appHandle;
		mGLVersion = glVersion;
		mDepthAndStencil = depthAndStencil;
		mThreadingRender = threadingRender;

		setEGLContextClientVersion(glVersion);
		// With neither depth/stencil nor anti-alias, the default config chooser stays. antiAlias
		// only selects RGBA8888 here and requests no sample count; depth is 16 bits, stencil 8.
		if (depthAndStencil || antiAlias > 0) {
			setEGLConfigChooser(8, 8, 8, 8, depthAndStencil ? 16 : 0, depthAndStencil ? 8 : 0);
		}
		setRenderer(this);
		mFrameHandler = new GLESFrameHandler(this, 60);

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public View getView() { return this; }

	public long getRenderWindow() { return mRenderWindow; }

	@Override
	public void onPause() {
		// Frames stop before the GL view pauses and start only after it resumes.
		stopFrames();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		startFrames();
	}

	/**
	 * The view is created after the activity resumed, so the frames start, and the view takes the
	 * key focus, once it is shown.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		requestFocus();
		startFrames();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopFrames();
		super.onDetachedFromWindow();
	}

	/**
	 * mFramesRunning makes start and stop idempotent, since both resume and attach start frames
	 * and both pause and detach stop them.
	 */
	private void startFrames() {
		if (!mFramesRunning) {
			mFramesRunning = true;
			mFrameHandler.start();
		}
	}

	private void stopFrames() {
		if (mFramesRunning) {
			mFramesRunning = false;
			mFrameHandler.stop();
		}
	}

	/// Renderer, called on the GL thread

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mSession = SG2DNative.renderSurfaceCreated(mApp, mGLVersion, mDepthAndStencil, mThreadingRender);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		float scale = getResources().getDisplayMetrics().density;
		// The first size creates the native window with the session from onSurfaceCreated, and
		// later sizes only resize it. A recreated surface keeps the existing window. scale is the
		// display density, for example 2.0 on a 320 dpi screen.
		if (mRenderWindow == 0) {
			mRenderWindow = SG2DNative.windowInitialize(this, mApp, mSession, width, height, scale);
		} else {
			SG2DNative.windowReisze(mApp, width, height, scale);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Frames are skipped until the window exists.
		if (mRenderWindow != 0) {
			SG2DNative.renderDrawFrame(mRenderWindow);
		}
	}

	/// 输入事件

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// DOWN and UP send only the pointer that changed. MOVE and CANCEL send every pointer,
			// because one event carries them all.
			sendTouch(SG2DNative.WND_TCH_DOWN, event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			sendTouch(SG2DNative.WND_TCH_UP, event, event.getActionIndex());
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
			int type = action == MotionEvent.ACTION_MOVE ? SG2DNative.WND_TCH_MOVE : SG2DNative.WND_TCH_CANCEL;
			for (int i = 0; i < event.getPointerCount(); i++) {
				sendTouch(type, event, i);
			}
			break;
		default:
			return false;
		}
		return true;
	}

	private void sendTouch(int type, MotionEvent event, int index) {
		// Truncated to whole pixels, so 12.7 becomes 12. The pointer id, not the index, names the
		// finger across events.
		int[] point = new int[] { (int) event.getX(index), (int) event.getY(index) };
		SG2DNative.windowTouch(mApp, type, event.getPointerId(index), point);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The engine sees every key, and default handling still runs. Any action other than UP,
		// including MULTIPLE, is sent as down.
		onKeyEvent(event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		onKeyEvent(event);
		return super.onKeyUp(keyCode, event);
	}

	public void onKeyEvent(KeyEvent event) {
		int action = event.getAction() == KeyEvent.ACTION_UP ? SG2DNative.WND_KEY_UP : SG2DNative.WND_KEY_DOWN;
		SG2DNative.windowKeyEvent(mApp, action, event.getKeyCode(), event.getMetaState(), event.getRepeatCount());
	}

	public void onInputText(String text) {
		SG2DNative.windowInputText(mApp, text);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// Returning true lets the soft keyboard attach to this view.
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Keeps the keyboard from opening a full-screen edit box.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		return new SGADInputConnection(this, false);
	}
}
