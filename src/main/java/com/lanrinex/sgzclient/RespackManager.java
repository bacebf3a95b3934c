package com.lanrinex.sgzclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.StatFs;

import com.lanrinex.sg2d.android.SG2DNative;

import java.io.File;

/** 只读资源包的安装: 从程序包中把资源包释放到应用的数据目录. */
public class RespackManager {
	/** 资源包在程序包中的位置 */
	public static final String READ_ONLY_DISK_ENTRY = "assets/rodisk.pak";

	private final Activity mActivity;

	public RespackManager(Activity activity) {
		mActivity = activity;
	}

	public String getSDCardDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * @return 资源包的安装位置; null表示可用空间不足; ""表示没有需要安装的资源包
	 *         (程序包中没有, 或已经安装了同样大小的资源包)
	 */
	public String getReadOnlyDiskInstallLocationWithOptions(boolean showTips) {
		SG2DNative.ZipLocalFileInfo info = new SG2DNative.ZipLocalFileInfo();
		// With no pack in the program package, this returns "" and shows no tip.
		if (!SG2DNative.getZipLocalFileInfo(mActivity.getPackageResourcePath(), READ_ONLY_DISK_ENTRY, info)) {
			return "";
		}
		if (info.uncompressedSize <= 0) {
			if (showTips) showTips(23);
			return "";
		}
		File location = new File(mActivity.getFilesDir(), "rodisk.pak");
		// Only the size is compared: a file of equal length counts as installed. A missing file
		// has length 0, which never matches because the size is above 0 here.
		if (location.length() == info.uncompressedSize) {
			return "";
		}
		// Needs the whole uncompressed size free, not counting an existing file: a 200 MB pack
		// needs 200 MB free even if 150 MB is already there.
		if (new StatFs(location.getParent()).getAvailableBytes() < info.uncompressedSize) {
			if (showTips) showTips(18);
			return null;
		}
		return location.getPath();
	}

	/** 释放资源包到location; dialog为null时使用默认的进度框 */
	public boolean installReadOnlyDisk(String location, SG2DNative.JNIProgressDialog dialog) {
		SG2DNative.JNIProgressDialog progress = dialog;
		if (progress == null) {
			progress = new SG2DNative.JNIProgressDialog(mActivity, Resources.DefaultIcon);
			progress.setTitle(LanguageTips.getLanguageTips(20));
			progress.setMessage(LanguageTips.getLanguageTips(21));
			progress.show();
		}
		boolean ok = SG2DNative.uncompressZipFile(mActivity.getPackageResourcePath(), READ_ONLY_DISK_ENTRY, location, progress);
		// Dismisses the caller's dialog as well as the default one.
		progress.dismiss();
		if (!ok) {
			// The partial file is removed so the size check cannot count it later. The failure tip
			// is shown whatever showTips was.
			new File(location).delete();
			showTips(22);
		}
		return ok;
	}

	private void showTips(int tipIndex) {
		new AlertDialog.Builder(mActivity)
				.setTitle(LanguageTips.getLanguageTips(12))
				.setMessage(LanguageTips.getLanguageTips(tipIndex))
				.setPositiveButton(LanguageTips.getLanguageTips(8), null)
				.show();
	}
}
