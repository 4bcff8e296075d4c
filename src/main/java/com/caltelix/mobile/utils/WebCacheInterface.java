/*
 * Callback that receives the API string when a download finishes.
 */
package com.caltelix.mobile.utils;

public interface WebCacheInterface {
	void onDownloadComplete(String webAPI);
}
