package com.caltelix.mobile;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Background worker that drains ImageCache.downloadingList, saving each URL to a uniquely named
 * file and reporting each completion on the UI thread.
 */
public class DownloadTask extends AsyncTask<Void, String, Void> {
	static ArrayList<String> pRemovedList = new ArrayList<String>();
	
	@Override
	protected void onPreExecute(){		
		ImageCache.isDownloading = true;		
	}

	@Override
	protected Void doInBackground(Void... unused) {
		
		// URLs queued while a pass runs are picked up by the next pass, since each pass works on a
		// snapshot.
		while(ImageCache.downloadingList.size() != 0) {
			try {
				this.startDownloading();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(pRemovedList.size() > 0){
				// Tried URLs are removed only between passes, so the shared list is not
				// changed while being copied.
				ImageCache.downloadingList.removeAll(pRemovedList);
				pRemovedList.clear();
			}
		}
		return (null);
	}

	@Override
	protected void onProgressUpdate(String... url) {
		ImageCache.downloadComplete(url[0]);
	}

	@Override
	protected void onPostExecute(Void unused) {
		ImageCache.isDownloading = false;
		// A URL queued after the loop ended found the task still marked as running.
		if (ImageCache.downloadingList.size() != 0) {
			ImageCache.triggerDownload();
		}
	}
	
	private void createDirectory(){
		File dir = ImageCache.context.getDir(ImageCache.IMAGE_CACHE_FOLDER, Context.MODE_PRIVATE);
		if (!(dir.exists())) {
			dir.mkdir();
		}
	}

	private  String getUniqueFileName(){
		UUID idOne = UUID.randomUUID();
		return idOne.toString();
	}
	
	private String getFullFilePath(String fileName){
		File dir = ImageCache.context.getDir(ImageCache.IMAGE_CACHE_FOLDER, Context.MODE_PRIVATE);
		return (dir.getAbsolutePath() + File.separator + fileName);
	}

	private void startDownloading() throws IOException {
		String pUrl;
		ArrayList<String> pTempDownloadingArray = new ArrayList<String>();
		pTempDownloadingArray.addAll(ImageCache.downloadingList);
		while(pTempDownloadingArray.size() != 0){
			pUrl = pTempDownloadingArray.get(0);			
			// Leaves the queue after this pass even if its download fails, so a failing URL is not
			// retried forever; a later request queues it again.
			pRemovedList.add(pUrl);
			this.createDirectory();
			String[] parts = pUrl.substring(pUrl.lastIndexOf('/') + 1).split("\\.");
			// Keeps the text after the last dot of the last path segment as the extension; a
			// segment with no dot is used whole.
			String pFileName = getUniqueFileName()+"."+parts[parts.length - 1];
			String pngFilePath = getFullFilePath(pFileName);
			URL url = new URL(pUrl);
			URLConnection connection = url.openConnection();
			InputStream inputStream = connection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			ByteArrayBuffer buffer = new ByteArrayBuffer(50);
			int current = 0;
			// Reads one byte at a time into a growable buffer; the whole image is held in memory
			// before writing.
			try {
				while ((current = bis.read()) != -1) {
					buffer.append((byte) current);
				}
			} finally {
				bis.close();
			}
			FileOutputStream fos = new FileOutputStream(pngFilePath);
			try {
				fos.write(buffer.toByteArray());
			} finally {
				fos.close();
			}
			// Recorded before publishing, so the callback's getImage call finds the file.
			ImageCache.updateDownloadedList(pUrl, pFileName);
			pTempDownloadingArray.remove(pUrl);
			this.publishProgress(pUrl);
		}		
	}
}
