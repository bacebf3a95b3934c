/*
 * Checks a server for a newer build of the running app and, if the listener agrees, downloads the
 * new APK on this thread and passes it to the listener. run drives the sequence: checkNewVersion
 * sends the package name, version name and channel meta-data as query parameters and parses the
 * JSON reply. The listener then confirms, installResource decides whether a resource pack can be
 * installed, and downloadNewPackage fetches the small package if so or the full one otherwise. run
 * sets mCheckNewVer before any download, and showDownloadError reads its full package URL.
 * Listener callbacks arrive on this background thread, not the UI thread.
 */
package com.lanrinex.sgzclient.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.lanrinex.sgzclient.LanguageTips;
import com.lanrinex.sgzclient.RespackManager;
import com.lanrinex.sgzclient.UIThreadSynter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

public class VersionUpdate extends Thread{

	private static final String VERSION_CHECK_URL = "http://api.sgzgame.example/Api/andVersion.html";
	private final static String TAG = "VersionUpdate";

	private Activity mActivity = null;
	private RespackManager mRespackManager = null;
	private AppVersionInfo mCheckNewVer = null;
	private VersionUpdateListener mListener = null;

	public VersionUpdate(Activity activity, RespackManager respackManager, VersionUpdateListener listener){
		mActivity = activity;
		mRespackManager = respackManager;
		mListener = listener;
	};

	/**
	 * Mutable holder that an anonymous Runnable or click listener can write into, since those can
	 * only capture final locals; VersionUpdateView uses it the same way.
	 */
	public static class OverlapedBoolean{
		public boolean value = false;
	};
	
	/**
	 * Returns the server's version info, or null when the lookup, request or parse throws, or when
	 * the reply has an empty or missing version.
	 */
	private AppVersionInfo checkNewVersion(){
		//请求版本更新
		AppVersionInfo ver = null;
		// Empty defaults are still sent if the package lookup fails, so the request goes out
		// regardless.
		String packageName = "";
		String verion = "";
		String channelName = "";
		
		PackageManager packageManager = mActivity.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mActivity.getPackageName(), 0);
			ApplicationInfo appInfo = packageManager.getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
			PackageInfo packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
			packageName = applicationInfo.packageName;
			verion = packageInfo.versionName;
			// metaData is null when the manifest declares no meta-data; the resulting exception is
			// caught below and channelName stays empty.
			String channel = appInfo.metaData.getString("hs_sp_channel");
			if(channel != null)
			{
				channelName = channel;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		try {
			// The base URL comes from the system property sgz.version_check_url when set, else the
			// constant; e.g. package com.x, version 1.2 and no channel append
			// ?package=com.x&ver=1.2&channel= to it.
			String packageCheck = System.getProperty("sgz.version_check_url", VERSION_CHECK_URL) + "?package=" + URLEncoder.encode(packageName, "UTF-8")
				+ "&ver=" + URLEncoder.encode(verion, "UTF-8") + "&channel=" + URLEncoder.encode(channelName, "UTF-8");
			Log.d(TAG, "请求版本信息：" + packageCheck);
			HttpURLConnection connection = (HttpURLConnection)new URL(packageCheck).openConnection();
			// The \\A delimiter makes next() return the whole response body as a single token.
			JSONObject answer = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			connection.disconnect();
			AppVersionInfo appVer = new AppVersionInfo();
			// optString yields an empty string for a missing key, so every field stays non-null.
			appVer.version = answer.optString("version");
			appVer.releaseDate = answer.optString("releaseDate");
			appVer.fullPackageURL = answer.optString("fullPackageURL");
			appVer.tinyPackageURL = answer.optString("tinyPackageURL");
			appVer.packageName = answer.optString("packageName");
			appVer.channelName = answer.optString("channelName");
			return appVer.version.isEmpty() ? null : appVer;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return ver;
	}
	//返回下载完成的目标文件对象
	private File downloadNewPackage(final String packageURL, final AppVersionInfo appVerInfo){
		// Saved as <packageName>_<version>.apk in the resource manager's SD card directory, e.g.
		// com.x_1.3.apk; FileOutputStream overwrites an existing file of that name.
		File targetFile = new File(mRespackManager.getSDCardDir() + "/" + appVerInfo.packageName + "_" + appVerInfo.version + ".apk");
		File downloadedFile = null;
		// Separates exceptions, which end in the full-package dialog, from a non-200 reply or a
		// zero-byte read, which end with no notification at all.
		boolean bDownloadError = false;
		try{
			URL downloadURL = new URL(packageURL);
			FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
			try{
				InputStream iStream;
				HttpURLConnection httpConnect = null;
				try{
					httpConnect = (HttpURLConnection)downloadURL.openConnection();
					iStream = httpConnect.getInputStream();
					httpConnect.connect();
					if (httpConnect.getResponseCode() == HttpURLConnection.HTTP_OK){//服务器成功返回请求的数据
						// getContentLength gives -1 when the server sends no length; listeners
						// receive that value unchanged.
						final long totalSize = httpConnect.getContentLength();
						if(mListener != null){
							mListener.onDownloadStart(packageURL, totalSize);
						}
						// 512 KiB read buffer; progress is reported once per read with the running
						// byte total.
						int buffSize = 512*1024;
						byte[] buffer = new byte[buffSize];
						int readSize = 0;
						long totalReadSize = 0;
						// A read returning zero bytes is treated as failure: targetFile becomes
						// null and the loop stops, so no completion is reported.
						while ((readSize = iStream.read(buffer)) != -1){
							//一次读取数据
							if(readSize == 0){
								Log.d(TAG, "下载更新包" + packageURL + "错误");
								targetFile = null;
								break;
							}
							fileOutputStream.write(buffer, 0, readSize);
							//更新已写入到文件的数据
							totalReadSize = totalReadSize + readSize;
							if(mListener != null){
								mListener.onDownloadProgress(packageURL, totalReadSize, totalSize);
							}
						}
						if(targetFile != null){//成功完成
							Log.d(TAG, "更新包" + packageURL + "下载完成！" + targetFile.getAbsolutePath() + "大小：" + targetFile.length());
						}
					}
					else{
						Log.d(TAG, "下载更新包" + packageURL + "失败：RC=" + httpConnect.getResponseCode());
						targetFile = null;
					}
				}
				catch(Exception e){
					//读取出错时也关闭连接
					targetFile = null;
					if(httpConnect != null) httpConnect.disconnect();
					// Rethrown so the outer handler records the error; targetFile is already null,
					// so downloadedFile ends up null there.
					throw e;
				}
				//关闭各种连接
				httpConnect.disconnect();
				iStream.close();
				// Null at this point when the reply was not 200 or a read returned zero bytes.
				downloadedFile = targetFile;
			}
			catch(Exception e){
				bDownloadError = true;
				downloadedFile = targetFile;
				Log.d(TAG, "下载更新包" + packageURL + "异常：" + e.getMessage());
			}
			// Reached on both the success and the exception path of the inner try; an exception
			// while closing falls to the outer catch.
			fileOutputStream.close();
		}
		catch(Exception e){
			bDownloadError = true;
			Log.d(TAG, "下载更新包" + packageURL + "异常：" + e.getMessage());
		}
		//下载完成或者失败，通知
		if(downloadedFile != null){
			if (mListener != null){
				mListener.onDownloadComplete(packageURL, downloadedFile.getAbsolutePath());
			}
		}
		else{
			if(bDownloadError){
				//直接下载完整包
				try{
					showDownloadError();
				}catch(Exception e){
					Log.d(TAG, "直接下载" + mCheckNewVer.fullPackageURL + "异常：" + e.getMessage());
				}
			}
		}

		return downloadedFile;
	}

	/**
	 * Sends an ACTION_VIEW intent for the file URI with the APK MIME type, which hands the package
	 * to the system installer.
	 */
	public static void installAPK(final Context context, final String packageFile){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(packageFile)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * True only when the resource manager returns a non-empty install location and
	 * installReadOnlyDisk does not throw; a null location (logged as too little free space), an
	 * empty one or an exception gives false. run uses the result to choose the small or full
	 * package.
	 */
	private boolean installResource(){
		final OverlapedBoolean result = new OverlapedBoolean();
		UIThreadSynter uiThreadSyn = new UIThreadSynter(mActivity);
		uiThreadSyn.run(new Runnable() {
			public void run() {
				try{
					String loc = mRespackManager.getReadOnlyDiskInstallLocationWithOptions(true);
					if(loc == null){
						Log.d(TAG, "系统可用空间不足，无法安装资源包");
					}
					else if("".equals(loc)){
						result.value = false;
					}
					else{
						mRespackManager.installReadOnlyDisk(loc, null);
						result.value = true;
					}
				}
				catch(Exception e){
					result.value = false;
				}
			}
		});
		return result.value;
	}

	/**
	 * The positive button opens mCheckNewVer.fullPackageURL through ACTION_VIEW; the negative
	 * button only closes the dialog.
	 */
	private void showDownloadError(){
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mActivity)
				.setTitle(LanguageTips.getLanguageTips(2))
				.setMessage(LanguageTips.getLanguageTips(3))
				.setPositiveButton(LanguageTips.getLanguageTips(4), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(mCheckNewVer.fullPackageURL);
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}})
					.setNegativeButton(LanguageTips.getLanguageTips(1), null)
					.show();
			}
		});
	}

	private void showVersionCheckError(final String msg){
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mActivity)
				.setTitle(LanguageTips.getLanguageTips(0))
				.setMessage(msg)
				.setPositiveButton(LanguageTips.getLanguageTips(1), null)
				.show();
			}
		});
	}
	@Override
	public void run(){
		mCheckNewVer = checkNewVersion();
		if(mCheckNewVer != null){//发现新版本
			Log.d(TAG, "发现新版本：" + mCheckNewVer.version);
			// A null listener is treated as consent below, so the update then proceeds without
			// asking.
			mCheckNewVer.trace();
			//询问用户是否启动更新
			if(mListener == null || mListener.onFoundNewVersion(mCheckNewVer.version, mCheckNewVer.releaseDate)){//用户确认更新
				Log.d(TAG, "开始安装资源包");
				// A successful resource install makes the small package enough; otherwise the full
				// package is fetched, and either result reaches the listener through its
				// callbacks.
				if(installResource()){
					Log.d(TAG, "将从" + mCheckNewVer.tinyPackageURL + "下载精简包");
					downloadNewPackage(mCheckNewVer.tinyPackageURL, mCheckNewVer);
				}
				else{
					Log.d(TAG, "将从" + mCheckNewVer.fullPackageURL + "下载完整包");
					downloadNewPackage(mCheckNewVer.fullPackageURL, mCheckNewVer);
				}
			}
			else{
				Log.d(TAG, "用户未启动更新");
			}
		}
		else{
			Log.d(TAG, "已是最新版本");
		}
	}

	//新版本信息
	public static class AppVersionInfo{
		/**
		 * Fields default to empty strings so trace and the isEmpty check in checkNewVersion never
		 * meet null.
		 */
		public String version = "";
		public String releaseDate = "";
		public String fullPackageURL = "";
		public String tinyPackageURL = "";
		public String packageName = "";
		public String channelName = "";
		public void trace(){
			Log.d("AppVerInfo", "version:" + version 
					+ "\r\nreleaseDate:" + releaseDate
					+ "\r\nfullPackageURL:" + fullPackageURL
					+ "\r\ntinyPackageURL:" + tinyPackageURL
					+ "\r\npackageName:" + packageName
					+"\r\nchannelName:" + channelName + "\r\n" );
		}
	}
}
