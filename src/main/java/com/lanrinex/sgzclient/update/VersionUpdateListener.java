/*
 * Callbacks from VersionUpdate's worker thread: a yes/no for a found version, then download start,
 * progress and the saved file's path.
 */
package com.lanrinex.sgzclient.update;

public interface VersionUpdateListener {
	public boolean onFoundNewVersion(String ver, String releaseDate);
	public void onDownloadStart(String packageURL, long totalSize);
	public void onDownloadComplete(String packageURL, final String fullPathPackageFile);
	public void onDownloadProgress(String packageURL, long bytesLoaded, long bytesTotal);
}
