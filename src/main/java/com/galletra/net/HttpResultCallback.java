/*
 * Callback contract for a download, reporting a final result status with its URL and file path,
 * and progress updates keyed by URL.
 */
package com.galletra.net;

public interface HttpResultCallback {
	public static enum HttpDownloaderResult {
		eNone, eSuccessful, eReadError, eWriteError, eUrlIllegal, eOpenUrlError,
	};

	void onResponse(HttpDownloaderResult status, String url, String filePath);

	void onProgress(String url, float progress);
}
