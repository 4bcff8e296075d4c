/*
 * Receives the URL of each image whose download has finished.
 */
package com.caltelix.mobile;

public interface ImageCacheInterface {

	public void onImageDownloadComplete(String url);
}
