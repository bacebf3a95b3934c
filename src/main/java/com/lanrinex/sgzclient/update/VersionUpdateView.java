/*
 * Shows update progress both as a small overlay drawn in onDraw and as a modal progress dialog,
 * and serves as the listener VersionUpdate calls from its worker thread. onFoundNewVersion asks
 * the user and blocks until a button is pressed; onDownloadStart attaches the overlay and creates
 * the dialog; onDownloadProgress updates the byte counters and dialog. onDownloadComplete
 * dismisses the dialog, records the APK path and launches the installer once; afterwards a tap on
 * the overlay launches it again. Redraws use postInvalidate, which may be called off the UI
 * thread.
 */
package com.lanrinex.sgzclient.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lanrinex.sgzclient.LanguageTips;
import com.lanrinex.sgzclient.Resources;
import com.lanrinex.sgzclient.UIThreadSynter;

public class VersionUpdateView extends View implements VersionUpdateListener {
	/**
	 * Fixed overlay size in pixels; show() sizes the layout params from it and onDraw centres text
	 * within it.
	 */
	private static final RectF ViewBounds = new RectF(0, 0, 260, 50);
	private Activity mActivity = null;
	private long mBytesTotal = 0, mBytesLoaded = 0;
	/**
	 * Null until the download completes; then onDraw shows the ready message and taps relaunch the
	 * installer.
	 */
	private String mWaitInstallAPK = null;
	private float mFontOffsetY = 0;
	private Paint mPaint;


	private ProgressDialog mProgressDialog = null;

	/**
	 * Ensures onDownloadComplete launches the installer at most once per view.
	 */
	private boolean  bShowAutoInstall = false;
	public VersionUpdateView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	/**
	 * Picks the largest binary unit the size reaches and truncates, e.g. 1,572,864 bytes gives 1M
	 * and 1023 gives 1023B.
	 */
	private String sizeToStr(long size){
		if (size >= 1024L*1024L*1024L*1024L){
			return (String.valueOf(size/(1024L*1024L*1024L*1024L)) + "T");
		}
		else if(size >= 1024L*1024L*1024L){
			return (String.valueOf(size/(1024L*1024L*1024L)) + "G");
		}
		else if(size >= 1024L*1024L){
			return (String.valueOf(size/(1024L*1024L)) + "M");
		}
		else if(size >= 1024L){
			return (String.valueOf(size/1024L) + "K");
		}
		else{
			return (String.valueOf(size) + "B");
		}
	}
	public void onDownloadComplete(String packageURL, final String fullPathPackageFile){
		// Forces the overlay to read 100% whatever the last progress report said.
		mBytesLoaded = mBytesTotal;
		mWaitInstallAPK = fullPathPackageFile;
		this.postInvalidate();

		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if(!bShowAutoInstall)
		{
			bShowAutoInstall = true;
			//安装
			VersionUpdate.installAPK(getContext(), mWaitInstallAPK);
		}
	};
	public void onDownloadProgress(String packageURL, long bytesLoaded, long bytesTotal){
		mBytesLoaded = bytesLoaded;
		mBytesTotal = bytesTotal;
		this.postInvalidate();

		if(mProgressDialog != null)
		{
			// The max is set first: a progress above the old max would be clamped to it.
			mProgressDialog.setMax((int)mBytesTotal);
			mProgressDialog.setProgress((int)mBytesLoaded);
		}
	};

	protected void onDraw(Canvas canvas) {
		// Paint and the baseline offset are built once, on the first draw.
		if(mPaint == null){
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setTextSize(20);
			Paint.FontMetrics f = mPaint.getFontMetrics();
			// Distance from the text's vertical centre to its baseline: e.g. top -20 and bottom 5
			// give 12.5 - 5 = 7.5, so a baseline at 24 + 7.5 centres the text at y = 24.
			mFontOffsetY = ((f.bottom - f.top) / 2) - f.bottom;
		}
		mPaint.setStyle(Paint.Style.FILL);
		// Translucent black rounded background across the full bounds.
		mPaint.setColor(0xC0000000);
		canvas.drawRoundRect(ViewBounds, 4, 4, mPaint);
		String text = "";
		if(mWaitInstallAPK != null){
			text = LanguageTips.getLanguageTips(5);
			mPaint.setColor(0xFF00FF00);
		}
		else{
			// Integer percentage, e.g. 3 MiB of 12 MiB gives 25; a total of zero or -1 (unknown
			// length) shows 0%.
			text = LanguageTips.getLanguageTips(6) 
					+ sizeToStr(mBytesLoaded) + "/" + sizeToStr(mBytesTotal)
					+ "(" + String.valueOf(mBytesTotal > 0 ? mBytesLoaded*100/mBytesTotal : 0) + "%)";
			mPaint.setColor(0xFFFFFFFF);
		}


		// Centred horizontally within the 260-pixel width.
		canvas.drawText(text, (ViewBounds.width() - mPaint.measureText(text))/2, 24f + mFontOffsetY, mPaint);
	}

	/**
	 * Blocks the caller, polling every 10 ms, until a button sets confirmed; the click handlers
	 * run on the UI thread, so calling this there would leave the loop spinning forever. The
	 * dialog is not cancelable, so only the two buttons end the wait.
	 */
	@Override
	public boolean onFoundNewVersion(String ver, String releaseDate) {
		final VersionUpdate.OverlapedBoolean result = new VersionUpdate.OverlapedBoolean();
		final VersionUpdate.OverlapedBoolean confirmed = new VersionUpdate.OverlapedBoolean();
		UIThreadSynter uiThreadSyn = new UIThreadSynter(mActivity);
		uiThreadSyn.run(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mActivity).
				setTitle(LanguageTips.getLanguageTips(0)).
				setMessage(LanguageTips.getLanguageTips(9)).
						setCancelable(false).
						setPositiveButton(LanguageTips.getLanguageTips(10), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.value = true;
								confirmed.value = true;
							}
						}).setNegativeButton(LanguageTips.getLanguageTips(11), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.value = false;
								confirmed.value = true;
							}
						}).show();
			}
		});
		while(!confirmed.value){
			SystemClock.sleep(10);
		}
		return result.value;
	};

	/**
	 * Same blocking yes/no pattern as onFoundNewVersion, with the install prompt texts.
	 */
	public boolean onShowInstallUpdate() {
		final VersionUpdate.OverlapedBoolean result = new VersionUpdate.OverlapedBoolean();
		final VersionUpdate.OverlapedBoolean confirmed = new VersionUpdate.OverlapedBoolean();
		UIThreadSynter uiThreadSyn = new UIThreadSynter(mActivity);
		uiThreadSyn.run(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mActivity).
				setTitle(LanguageTips.getLanguageTips(12)).
				setMessage(LanguageTips.getLanguageTips(13)).
				setCancelable(false).
				setPositiveButton(LanguageTips.getLanguageTips(14), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.value = true;
						confirmed.value = true;
					}
				}).setNegativeButton(LanguageTips.getLanguageTips(11), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.value = false;
						confirmed.value = true;
					}
				}).show();
			}
		});
		while(!confirmed.value){
			SystemClock.sleep(10);
		}
		return result.value;
	};

	/**
	 * Consumes every touch; only ACTION_UP after a finished download relaunches the installer and
	 * shows a note with the file name after the last '/'.
	 */
	public boolean onTouchEvent (MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(mWaitInstallAPK != null){
				VersionUpdate.installAPK(getContext(), mWaitInstallAPK);
				new AlertDialog.Builder(mActivity).
				setTitle(LanguageTips.getLanguageTips(0)).
				setMessage(LanguageTips.getLanguageTips(7) + mWaitInstallAPK.substring(mWaitInstallAPK.lastIndexOf("/") + 1)).
				setCancelable(false).
				setPositiveButton(LanguageTips.getLanguageTips(8), null).show();

			}
		}
		return true;
	}

	@Override
	public void onDownloadStart(String packageURL, long totalSize) {
		// Counters reset before the overlay appears so it starts from zero.
		mBytesLoaded = 0;
		mBytesTotal = totalSize;
		show();
	}

	public void show(){
		final VersionUpdateView view = this; 
		// Shown before the download goes on, so its progress and completion find the dialog.
		new UIThreadSynter(mActivity).run(new Runnable() {
			public void run() {
				// getParent() keeps a second call from attaching the overlay or creating the
				// dialog again.
				if(getParent() == null){
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.type = WindowManager.LayoutParams.TYPE_PHONE;
					params.format = PixelFormat.RGBA_8888;
					params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
					params.gravity = Gravity.LEFT | Gravity.TOP;
					params.x = 0;
					params.y = 0;
					// Sized exactly to ViewBounds and placed at the top-left corner.
					params.width = (int)ViewBounds.width();
					params.height = (int)ViewBounds.height();
					mActivity.addContentView(view, params);
					
					mProgressDialog = new ProgressDialog(mActivity);
					mProgressDialog.setTitle(LanguageTips.getLanguageTips(2));
					mProgressDialog.setMessage(LanguageTips.getLanguageTips(24));
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setProgress(0);
					// Max of 1 until the first progress report supplies the real total.
					mProgressDialog.setMax(1);
					mProgressDialog.setIndeterminate(false);//显示确定的进度
					mProgressDialog.setCancelable(false);
					mProgressDialog.setIcon(Resources.DefaultIcon);
					mProgressDialog.show();
				}
			}
		});
	}
}
