/*
 * Drives the splash activity under Robolectric and checks what its start does. Location updates
 * are requested, cached images last used long ago are deleted while recent ones stay, a push
 * registration service is started and an analytics session is logged. After 500 ms of idle time
 * the glance screen opens and the splash finishes. Further tests push the image cache's background
 * download through edge cases and check what ends up on disk: a request made while a download task
 * ends, a failing URL before a good one, a duplicate request, and corrupt index files. Cache state
 * lives in static members and app directories, so tests arrange it there before opening screens.
 */
package com.mobile.keralatourism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.caltelix.mobile.DownloadTask;
import com.caltelix.mobile.ImageCache;
import com.caltelix.mobile.utils.WebCache;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class DefaultActivityTest extends AppTest {

	@Test
	public void startPreparesTheAppAndOpensKeralaAtAGlanceAfterHalfASecond() throws Exception {
		// The two ages fall on either side of the cleanup's cutoff: the asserts after open expect
		// the 50-hour file gone and the 2-hour file kept.
		File old = cachedImageUsedHoursAgo("http://tourapp.tourism.example/old.png", 50);
		File recent = cachedImageUsedHoursAgo("http://tourapp.tourism.example/recent.png", 2);

		DefaultActivity splash = open(DefaultActivity.class);

		// A non-empty listener list shows the splash asked the location manager for updates.
		assertFalse(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
		assertFalse(old.exists());
		assertTrue(recent.exists());
		// The first started service is the push registration request, addressed to the sender
		// constant and carrying a non-null app extra.
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", push.getAction());
		assertEquals("com.google.android.gsf", push.getPackage());
		assertEquals(Constant.EMAIL_ID, push.getStringExtra("sender"));
		assertTrue(push.getParcelableExtra("app") != null);
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.startsWith("onStartSession"));

		// Idling 400 ms and then 100 ms pins the delay: nothing has started at 400 ms, and the
		// glance screen has started at 500 ms.
		idleFor(400);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		idleFor(100);
		assertEquals(KeralaAtAGlance.class, next().getClass());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineStartRegistersNothingAndStillOpensKeralaAtAGlance() {
		setOnline(false);
		open(DefaultActivity.class);

		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
		idleFor(500);
		assertEquals(KeralaAtAGlance.class, next().getClass());
	}

	@Test
	public void anImageAskedForWhileADownloadTaskEndsIsStillDownloaded() throws Exception {
		ImageCache cache = ImageCache.getInstance(app);
		// The task's loop finds nothing to download; its onPostExecute waits on the UI thread.
		new DownloadTask().execute().get();
		// The URL is requested only after the task has passed its loop, so getImage returns null
		// at once. The settle below then has to fetch it, and the non-null result shows the late
		// request was not lost.
		String url = "http://tourapp.tourism.example/images/late.png";
		assertNull(cache.getImage(url));

		settle();
		assertNotNull(cache.getImage(url));
	}

	@Test
	public void aFailingImageIsDroppedAndOneWithoutExtensionIsStored() throws Exception {
		ImageCache cache = ImageCache.getInstance(app);
		String plain = "http://tourapp.tourism.example/images/plain";
		// The missing URL is queued first; if its failure stopped the queue, the extension-less
		// URL queued after it would never be stored.
		cache.getImage("http://tourapp.tourism.example/missing.png");
		assertNull(cache.getImage(plain));

		settle();
		assertNotNull(cache.getImage(plain));
	}

	@Test
	public void anImageAskedForTwiceBeforeItsDownloadIsStoredOnce() throws Exception {
		ImageCache cache = ImageCache.getInstance(app);
		// With isDownloading set, getImage only queues the URL, so both requests are queued before
		// triggerDownload starts one pass after the flag is cleared.
		ImageCache.isDownloading = true;
		cache.getImage("http://tourapp.tourism.example/images/twice.png");
		cache.getImage("http://tourapp.tourism.example/images/twice.png");
		ImageCache.isDownloading = false;
		ImageCache.triggerDownload();

		settle();
		// Exactly two entries are expected in the directory after both requests; storing the image
		// twice would add another.
		assertEquals(2, app.getDir("ImageCache", 0).list().length);
	}

	@Test
	public void corruptCacheIndexesStartEmpty() throws Exception {
		// Both index files are overwritten with text that cannot be parsed before any screen reads
		// them.
		java.nio.file.Files.write(new File(app.getDir("ImageCache", 0), "ImageCacheList.plist").toPath(), "corrupt".getBytes());
		java.nio.file.Files.write(new File(app.getDir(WebCache.WEBDATA_CACHE_FOLDER, 0), "WebDataCachList.plist").toPath(), "corrupt".getBytes());
		open(DefaultActivity.class);
		idleFor(500);
		next();

		idleFor(1000);
		settle();
		// A cached glance answer and more than one file in the image directory show that both
		// caches started empty and refilled instead of failing on the bad index.
		assertNotNull(WebCache.getWebDataForAPI("1015_getGlanceImages", 1));
		assertTrue(app.getDir("ImageCache", 0).list().length > 1);
	}

	/**
	 * Creates an empty file named after the hour count in the image directory and registers it
	 * under url. It then uses reflection to set the newest index entry's LastAccessTime to now
	 * minus hours; for 50 the stamp reads fifty hours back in yyyy/MMM/dd HH:mm:ss form.
	 * getInstance runs first so the static list exists before get(null) reads it, and the last
	 * entry is taken as the one just added.
	 */
	@SuppressWarnings("unchecked")
	private File cachedImageUsedHoursAgo(String url, int hours) throws Exception {
		ImageCache.getInstance(app);
		File file = new File(app.getDir("ImageCache", 0), hours + ".png");
		file.createNewFile();
		ImageCache.updateDownloadedList(url, file.getName());
		Calendar used = Calendar.getInstance();
		used.add(Calendar.HOUR, -hours);
		Field list = ImageCache.class.getDeclaredField("downloadedImagesList");
		list.setAccessible(true);
		ArrayList<HashMap<String, String>> entries = (ArrayList<HashMap<String, String>>) list.get(null);
		entries.get(entries.size() - 1).put("LastAccessTime", new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss").format(used.getTime()));
		return file;
	}
}
