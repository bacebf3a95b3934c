/*
 * Static bridge between Java and the native engine. The native functions take opaque long handles
 * for the application and its render window, and the int constants are the event type codes passed
 * to them. SG2DActivity stores itself in context while alive. ZipLocalFileInfo and
 * JNIProgressDialog are passed into the zip functions for the native side to fill or drive.
 */
package com.lanrinex.sg2d.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/** JNI使用的C & JAVA调用对象. */
public class SG2DNative {
    
	/**
	 * Output holder whose public fields getZipLocalFileInfo fills.
	 */
	public static class ZipLocalFileInfo {
		
		/** 文件大小, 未压缩 */
		public long  uncompressedSize;
		
		/** 文件大小, 压缩 */
		public long  compressedSize;
		
		/** 压缩类型, 0为STORED, 8为Flate */
		public long compressType;
		
		/** 文件crc32检验和 */
		public long  crc32;
		
	}
	
	public static class JNIProgressDialog extends ProgressDialog {
		/**
		 * Set once cancel runs; onProgress then returns false.
		 */
		protected boolean mCanceled = false;
		
		public JNIProgressDialog(Context context, int iconId) {
			super(context);
			
			setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			setIcon(iconId);
			setProgress(0);
			setMax(100);
			setIndeterminate(false);
			setCancelable(false);
		}
		
		/**
		 * Progress callback for the native side. It updates the bar and returns false once the
		 * dialog has been cancelled, which is how cancellation is reported back to the caller.
		 */
		public boolean onProgress(int progress, int max) {
			setMax(max);
			setProgress(progress);
			return !mCanceled;
		}
		
		@Override
		public void cancel() {
			// Guard so only the first cancel reaches ProgressDialog.cancel.
			if (!mCanceled) {
				mCanceled = true;
				super.cancel();
			}
		}
	}
	
	/**
	 * Current activity, set in SG2DActivity's onCreate and cleared in its onDestroy only when it
	 * still refers to that instance.
	 */
	public static SG2DActivity context;

	/**
	 * 应用的入口初始化函数
	 */
	public static native long applicationInitialize(Activity activtiy, String appName,
                String resPath, String docPath, String cachePath);

	/**
	 * 应用的结束回收资源函数
	 */
	public static native void applicationExit(long app);
	
	/**
	 * 应用的暂停函数
	 */
	public static native void applicationPause(long app);

	/**
	 * 应用的恢复函数
	 */
	public static native void applicationResume(long app);

	/**
	 * 应用的Frame刷新.
	 */
	public static native void applicationRunFrame(long app, long renderWindow);
	
	/**
	 * 绘制窗口的一帧
	 */
	public static native void renderDrawFrame( long renderWindow );
	
	/**
	 * 创建应用中的窗口函数
	 */
	public static native long renderSurfaceCreated(long app, int openglVersion, boolean depthAndStencilEnabled, boolean threadingRender);

	/**
	 * 应用层的初始化绘制窗口
	 */
	public static native long windowInitialize(View view, long app, long session, int viewWidth, int viewHeight, float contentScaleFactor);
	
	public static native void windowClose(long app, long window);
	
	public static native void windowReisze(long app, int viewWidth, int viewHeight, float contentScaleFactor);
	
	/// 事件接口函数

	public static native void windowInputText(long app, String str);
	
	public static native void windowKeyboardRegionChange(long app, int start, int end, int x, int w);
	
	public static native void windowCloseKeyBoard(long app, long window);
	
	public static native void windowInitEditText(long app, long window);
	
	/**
	 * Action codes for windowKeyEvent.
	 */
	public static final int WND_KEY_DOWN = 1;
	
	public static final int WND_KEY_UP = 2;
	
	public static native void windowKeyEvent(long app, int action, int code, int metaState, int repeatCount);
	
	/**
	 * Type codes for windowPointer.
	 */
	public static final int WND_POINT_MOVE = 1;
	
	public static final int WND_POINT_SCROLL = 2;
	
	public static native void windowPointer(long app, int type, float x, float y, float z);
	
	/**
	 * Type codes for windowJoystickEvent.
	 */
	public static final int WND_JOY_AXIES_MOVE = 1;
	
	public static final int WND_JOY_BTN_DOWN = 2;
	
	public static final int WND_JOY_BTN_UP = 3;
	
	public static native void windowJoystickEvent(long app, String joyName, int type, float value, float vx, int btnCode);
	
	/**
	 * Type codes for windowTouch.
	 */
	public static final int WND_TCH_DOWN = 1;
	
	public static final int WND_TCH_MOVE = 2;
	
	public static final int WND_TCH_UP = 3;
	
	public static final int WND_TCH_CANCEL = 4;	
	
	public static native void windowTouch(long app, int type, int pid, int[] point); 
	
	/**
	 * 保留对象
	 */
	public static native long objectRetain(long object);
	
	/**
	 * 释放对象
	 */
	public static native long objectRelease(long object);

	/**
	 * for ZipLocalFileInfo interface
	 */
    public static native boolean getZipLocalFileInfo(String zipPath, String fileName, ZipLocalFileInfo zifile);
    
    /** for JNIProgressDialog jni interface, append in uncompress operation */
    public static native boolean uncompressZipFile(String zipPath, String srcFile, String outPath, JNIProgressDialog diaglog); 
    
    // inputText 
    final static int TextInputReturnKeyDefault = 0;
    /**
     * Return-key codes run 0 to 6 in order, starting with TextInputReturnKeyDefault above.
     */
    final static int TextInputReturnKey = 1;
    final static int TextInputReturnKeyJoin = 2;
    final static int TextInputReturnKeyNext = 3;
    final static int TextInputReturnKeySearch = 4;
    final static int TextInputReturnKeySend = 5;
    final static int TextInputReturnKeyDone = 6;
    
    /**
     * Keyboard type codes form their own 0 to 6 sequence, overlapping the return-key values, so a
     * code has meaning only together with its kind.
     */
    final static int TextInputKeyboardDefault = 0;
    final static int TextInputKeyboardNumbers = 1;
    final static int TextInputKeyboardPhonePad = 2;
    final static int TextInputKeyboardDecimal = 3;
    final static int TextInputKeyboardURL = 4;
    final static int TextInputKeyboardEmailAddress = 5;
    final static int TextInputKeyboardASCII = 6;
    
}
