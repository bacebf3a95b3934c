/*
 * Static Android helpers: a random UUID string, a short vibration, and media-scanner requests
 * queued so that one lazily created connection scans a single file at a time, each callback
 * starting the next.
 */
package com.lanrinex.sg2d.android.os;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Vibrator;

import com.lanrinex.sg2d.android.SG2DNative;

import java.util.UUID;
import java.util.Vector;

public class ExtUtil {
	
	private static MediaScannerConnection mediaScanConnection;
	private static Vector<String> waitScaleQueue;
	/**
	 * True only while no scan is in flight; both callbacks set it and scanNextMediaFile clears it
	 * before starting a scan.
	 */
	private static boolean canDoScan;
	
	public static String createUUIDString() {
		return UUID.randomUUID().toString();
	}
	
	public static void scanMediaFile(String scanFile) {
		// The first call builds the connection and queue; its file waits in the queue until
		// onMediaScannerConnected starts the scan.
		if (mediaScanConnection == null) {
			MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {
				
				@Override
				public void onScanCompleted(String path, Uri uri) {
					canDoScan = true;
					scanNextMediaFile();
				}
				
				@Override
				public void onMediaScannerConnected() {
					canDoScan = true;
					scanNextMediaFile();
				}
			};
			mediaScanConnection = new MediaScannerConnection(SG2DNative.context, client);
			waitScaleQueue = new Vector<String>();
			
			mediaScanConnection.connect();
			waitScaleQueue.add(scanFile);
			mediaScanConnection.connect();
		} else {
			waitScaleQueue.add(scanFile);
			scanNextMediaFile();
		}
	}
	
	private static synchronized void scanNextMediaFile() {
		// Does nothing while a scan is running or the queue is empty; the next completion callback
		// picks up anything queued meanwhile.
		if (canDoScan == false || waitScaleQueue.size() <= 0) return;
		canDoScan = false;
		// The head is removed before scanFile is issued, so files are scanned in request order
		// even when the completion comes back at once.
		String toScanFile = waitScaleQueue.remove(0);
		mediaScanConnection.scanFile(toScanFile, null);
	}
	
	public static void shakeDevice() {
		Vibrator vibrator = (Vibrator)SG2DNative.context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern alternates off and on times in milliseconds: wait 100, vibrate 600; -1 plays
		// it once.
		long[] vibratePattern = {100, 600};
		vibrator.vibrate(vibratePattern, -1);
	}
}
