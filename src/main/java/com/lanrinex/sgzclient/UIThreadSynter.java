package com.lanrinex.sgzclient;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/** 在UI线程中执行Runnable, 并等待其执行完成后返回 */
public class UIThreadSynter {
	private final Activity mActivity;

	public UIThreadSynter(Activity activity) {
		mActivity = activity;
	}

	public void run(final Runnable runnable) {
		// On the main thread it runs inline; posting and waiting there would never return.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} finally {
					// Counting down in finally releases the caller even if runnable throws.
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// An interrupted wait returns early, and the runnable may still run later; the
			// interrupt flag is restored.
			Thread.currentThread().interrupt();
		}
	}
}
