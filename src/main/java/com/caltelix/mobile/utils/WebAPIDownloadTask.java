package com.caltelix.mobile.utils;

import android.os.AsyncTask;

import com.mobile.keralatourism.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Background worker that drains WebCache.downloadingList: each "<code>_<method>_<arg>..." string
 * is fetched as Constant.WEB_URL/method/arg..., stored in WebCache and reported on the UI thread.
 */
public class WebAPIDownloadTask extends AsyncTask<Void, String, Void> {

	@Override
	protected void onPreExecute() {
		// Set on the UI thread before the background loop starts; onPostExecute clears it.
		WebCache.isDownloading = true;
	}

	@Override
	protected Void doInBackground(Void... unused) {
		// The head is removed only after it is stored or has failed, so entries added while the
		// loop runs are fetched too.
		while (WebCache.downloadingList.size() != 0) {
			String api = WebCache.downloadingList.get(0);
			try {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put(WebCache.DATA_TAG, download(api));
				// Locale.US keeps the month abbreviation in English whatever the device locale.
				item.put(WebCache.REFRESH_TIME_TAG, new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss", java.util.Locale.US).format(Calendar.getInstance().getTime()));
				WebCache.updateDownloadedAPIList(api, item);
				// A screen that asked again meanwhile holds the newer equal string; report that one.
				String queued = api;
				synchronized (WebCache.downloadingList) {
					int index = WebCache.downloadingList.indexOf(api);
					if (index >= 0) {
						queued = WebCache.downloadingList.get(index);
					}
					WebCache.removeFromDownloadingList(api);
				}
				// publishProgress hands the string to onProgressUpdate on the UI thread.
				publishProgress(queued);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed api is dropped without a callback, so the loop never retries it.
				WebCache.removeFromDownloadingList(api);
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... api) {
		WebCache.downloadComplete(api[0]);
	}

	@Override
	protected void onPostExecute(Void unused) {
		WebCache.isDownloading = false;
		// An api queued after the loop ended found the task still marked as running.
		if (WebCache.downloadingList.size() != 0) {
			WebCache.triggerDownload();
		}
	}

	private String download(String api) throws IOException {
		// parts[0] is the cache code and is skipped. The method goes in unencoded and each
		// argument is URL-encoded, so "<code>_getPlaceDetails_7_abc" becomes WEB_URL +
		// "/getPlaceDetails/7/abc". An argument containing "_" splits into two path segments.
		String[] parts = api.split("_");
		StringBuilder url = new StringBuilder(Constant.WEB_URL);
		for (int i = 1; i < parts.length; i++) {
			url.append('/').append(i == 1 ? parts[i] : URLEncoder.encode(parts[i], "UTF-8"));
		}
		InputStream inputStream = new URL(url.toString()).openConnection().getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		try {
			while ((count = inputStream.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
		} finally {
			inputStream.close();
		}
		return body.toString("UTF-8");
	}
}
