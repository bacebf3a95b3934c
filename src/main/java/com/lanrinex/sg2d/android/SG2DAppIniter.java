/*
 * Runs a list of InitTerm steps one after another on the looper of the thread that built it.
 * runNext posts the step at mRunIndex and advances the index. A step calls complete() when done,
 * which sends message 1 so that handleMessage calls runNext for the following step. reportError
 * sends message 2 so errors reach the SG2DErrorReporter on the same thread.
 */
package com.lanrinex.sg2d.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/** 启动初始化对象 */
public class SG2DAppIniter extends Handler {
	
	/** a single initialization step, posted to the initer's handler */
	public static abstract class InitTerm implements Runnable {
		private SG2DAppIniter mIniter;
		
		@Override
		public abstract void run();
		
		public void complete() {
			mIniter.sendEmptyMessage(1); // for runNext()
		}
		
		public void reportError(String title, String msg) {
			String[] param = new String[] { title, msg };
			
			Message errMsg = Message.obtain();
			
			errMsg.what = 2;
			errMsg.obj = param;
			
			if (mIniter != null) {
				mIniter.sendMessage(errMsg);
			}
		}
	}
	
	/** the error reporter */
	private SG2DErrorReporter mErrorReporter;
	
	/** init term queue */
	private ArrayList<InitTerm> mInitList;
	
	private int mRunIndex;
	
	public SG2DAppIniter(SG2DErrorReporter errReporter) {
		super(Looper.myLooper());
		mErrorReporter = errReporter;
		mInitList = new ArrayList<InitTerm>();
	}
	
	public void addInitializer(InitTerm initTerm) {
		mInitList.add(initTerm);
		// Back-reference that complete() and reportError send their messages through.
		initTerm.mIniter = this;
	}
	
	public boolean completed() {
		return mRunIndex >= mInitList.size();
	}

	/** @param msg 1 runNext, 2 error reporter */
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			runNext();
			break;
		case 2:
			String[] param = (String[])msg.obj;
			mErrorReporter.reportError(param[0], param[1]);
			break;
		}
	}
	
	public void runNext() {
		if (mRunIndex < mInitList.size()) {
			try {
				post(mInitList.get(mRunIndex));
				
				// The index advances when a step is posted, not when it finishes, so completed()
				// is true as soon as the last step is posted.
				mRunIndex++;
			}
			catch (Throwable e) {
				mErrorReporter.reportError("AppIniter", e.getMessage());
			}
		}
	}

}
