/*
 * Stores images fetched from URLs as files in a private app folder, with an index of URL, file
 * name and last access time that is saved to a file in the same folder. getImage answers from the
 * index when it can; otherwise it queues the URL on downloadingList and starts a DownloadTask,
 * which records each file through updateDownloadedList and reports through downloadComplete to the
 * one registered callback. The index, queue, context and running flag are static and shared with
 * the task's background thread. getInstance must run first, because it sets the context that every
 * path lookup uses and loads the index.
 */
package com.caltelix.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caltelix.mobile.utils.ObjectFile;
import com.mobile.keralatourism.DataStore;

import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ImageCache {

	public final static String CLEAR_CACHE_TIME_TAG = "ClearCacheTime";

	private final static String LAST_ACCESS_TIME_TAG = "LastAccessTime";

	private final static String URL_TAG = "id";

	private final static String IMAGE_NAME_TAG = "ImageName";

	/**
	 * Name passed to getDir; this folder holds both the image files and the index file, so
	 * deleting the folder also deletes the index.
	 */
	public final static String IMAGE_CACHE_FOLDER = "ImageCache";

	private final static String IMAGE_CACHE_PLIST = "ImageCacheList.plist";

	/**
	 * Set by getInstance; each path helper calls getDir on it, so it must be set before any of
	 * them run.
	 */
	static Context context;

	/**
	 * Each entry maps URL_TAG, IMAGE_NAME_TAG and LAST_ACCESS_TIME_TAG to strings;
	 * updateDownloadedList appends entries and clearCache removes them.
	 */
	static ArrayList<HashMap<String, String>> downloadedImagesList;

	/**
	 * URLs waiting for download, with the newest requests at index 0; it is synchronized because
	 * DownloadTask copies and prunes it on its background thread.
	 */
	static java.util.List<String> downloadingList = java.util.Collections.synchronizedList(new ArrayList<String>());
	
	/**
	 * Set true in DownloadTask.onPreExecute and false in onPostExecute, so triggerDownload does
	 * not start a second task while one is marked running.
	 */
	public static boolean isDownloading = false;

	private ImageCache() {
		// Do Nothing
	}

	// Singleton instance
	private static ImageCache uniqInstance;

	/**
	 * Keeps the latest non-null context; the index file is read once on first creation, and a read
	 * failure starts an empty list.
	 */
	public synchronized static ImageCache getInstance(Context cont) {

		if(cont != null){
			context = cont;	
		}

		// The index file is read only on this first call; later calls just refresh the context.
		if (uniqInstance == null) {
			try {
				downloadedImagesList = ImageCache.getDownloadedImagesList();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			// Still null here when the read threw, so the cache starts empty rather than failing.
			if (downloadedImagesList == null) {
				downloadedImagesList = new ArrayList<HashMap<String, String>>();
			}
			uniqInstance = new ImageCache();
		}
		return uniqInstance;
	}

	public Bitmap getImage(String imageUrl) throws IOException {

		HashMap<String, String> pDownloadedItem = null;

		Bitmap bitmap = null;

		if (downloadedImagesList != null && downloadedImagesList.size() > 0) {
			pDownloadedItem = checkUrlInDownloadedList(imageUrl);
		}

		if (pDownloadedItem != null) { // Already downloaded
			String pImageFileName = pDownloadedItem.get(IMAGE_NAME_TAG);
			// The access time is refreshed on every hit, so clearCache measures age from last use;
			// this also rewrites the index file each time.
			updateLastAccessTime(imageUrl);
			try{
				bitmap = ImageCache.getImageFromDownloadedPath(pImageFileName);
			}catch(OutOfMemoryError e){

			}
		} else { // Not downloaded yet
			// A URL already queued is moved to the front by the check instead of being added a
			// second time.
			if (!checkUrlIsInDownloadingList(imageUrl)) {
				if(imageUrl != null){
					// Index 0 means the next download pass reaches this URL first.
					downloadingList.add(0, imageUrl);
				}
				triggerDownload();
			}
		}
		// Null means the image is not downloaded yet, could not be decoded, or was handed off as a
		// tour web view path; the caller learns of a finished download through the callback.
		return bitmap;
	}

	/**
	 * A missing index file gives an empty list; read errors propagate to getInstance, which
	 * swallows them.
	 */
	public static ArrayList<HashMap<String, String>> getDownloadedImagesList() throws StreamCorruptedException, IOException, ClassNotFoundException {

		File dir = context.getDir(IMAGE_CACHE_FOLDER, Context.MODE_PRIVATE);
		String filePath = dir.getAbsolutePath() + File.separator + IMAGE_CACHE_PLIST;

		File file = new File(filePath);
		ArrayList<HashMap<String, String>> pImageURLList;

		if (file.exists()) {
			pImageURLList = (ArrayList<HashMap<String, String>>) ObjectFile.read(file);
		}
		else {
			pImageURLList = new ArrayList<HashMap<String, String>>();
		}
		return pImageURLList;
	}

	/**
	 * Writes the whole list each call, so every change costs a full rewrite of the index file.
	 */
	public synchronized static void saveDownloadedImageList() throws IOException {
		if(downloadedImagesList != null) { 
			File dir = context.getDir(IMAGE_CACHE_FOLDER, Context.MODE_PRIVATE);
			String filePath = dir.getAbsolutePath() + File.separator + IMAGE_CACHE_PLIST;
			File file = new File(filePath);
			ObjectFile.write(file, downloadedImagesList);
		}
	}

	private synchronized static void updateLastAccessTime(String pUrl) throws IOException {

		for (int nIndex = 0; nIndex < downloadedImagesList.size(); nIndex++) {
			HashMap<String, String> pDict = downloadedImagesList.get(nIndex);
			String pImageUrl = pDict.get(URL_TAG);
			// Only the first entry with a matching URL is updated.
			if (pImageUrl.compareTo(pUrl) == 0) { 
				pDict.put(LAST_ACCESS_TIME_TAG, ImageCache.getCurrentDateandTime());
				downloadedImagesList.set(nIndex, pDict);
				break;
			}
		}
		// The index is saved even when no entry matched.
		ImageCache.saveDownloadedImageList();
	}

	private static HashMap<String, String> checkUrlInDownloadedList(String pImageUrl) {
		if (downloadedImagesList != null) {
			for (int nIndex = 0; nIndex < downloadedImagesList.size(); nIndex++) {
				HashMap<String, String> pDownloadedItem = downloadedImagesList.get(nIndex);  
				if (pDownloadedItem != null) {
					String pDownloadedUrl = pDownloadedItem.get(URL_TAG);
					// An entry without a URL ends the search with no match, even if a later entry
					// would match.
					if (pDownloadedUrl == null) {
						return (null);
					}
					if (pDownloadedUrl.compareTo(pImageUrl) == 0) {
						return (pDownloadedItem);
					}
				}
			}
		}
		return null;
	}

	private static Bitmap getImageFromDownloadedPath(String pFileName) {
		File dir = context.getDir(IMAGE_CACHE_FOLDER, Context.MODE_PRIVATE);

		String fullFilePath = dir.getAbsolutePath() + File.separator + pFileName;

		Bitmap bitmap = null;
		// In tour web view mode only the file path is passed on and the flag is cleared, so the
		// next call decodes normally and this one returns null.
		if (DataStore.m_bIsTourWebView) {
			DataStore.m_pTourWebViewLink = fullFilePath;
			DataStore.m_bIsTourWebView = false;
		}
		else {
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inDither = false;
			bfOptions.inPurgeable = true;
			bfOptions.inInputShareable = true;
			bfOptions.inTempStorage = new byte[16 * 1024];
			// The first decode only fills outWidth and outHeight, so the sample size can be picked
			// before any pixels are loaded.
			bfOptions.inJustDecodeBounds = true;
			try{
				BitmapFactory.decodeFile(fullFilePath, bfOptions);
				// For example, a 1600x900 image has width over 800, so inSampleSize is 2 and it
				// decodes at about 800x450; a 600x800 image decodes at full size unless the
				// thumbnail flag is set.
				if (bfOptions.outWidth > 800 || DataStore.m_bIsFromThumb || bfOptions.outHeight > 1200) {
					bfOptions.inSampleSize = 2;
				} 
				else {
					bfOptions.inSampleSize = 1;
				}
				bfOptions.inJustDecodeBounds = false;  
				bitmap = BitmapFactory.decodeFile(fullFilePath, bfOptions);	
			}catch(OutOfMemoryError e){
				// Running out of memory sets the shared flag and leaves bitmap null.
				DataStore.m_bIsOutOfMemory = true;
				System.gc();
			}
		}
		return (bitmap);
	}

	private static boolean checkUrlIsInDownloadingList(String pImageUrl) {
		boolean result = false;
		String pUrl;
		for (int nIndex = 0; nIndex < downloadingList.size(); nIndex++) {
			pUrl = downloadingList.get(nIndex);

			// A null request stops the scan with no match.
			if (pUrl != null && pImageUrl == null) {
				break;
			}
			// A match is moved to the front (where it may already be), so getImage queues it once.
			if (pUrl.compareTo(pImageUrl) == 0) {
				downloadingList.remove(pUrl);
				downloadingList.add(0, pUrl);
				result = true;
				break;
			}
		}
		return result;
	}

	public static void triggerDownload() {
		if(!isDownloading) { 
			new DownloadTask().execute(); 
		}
	}

	private static String getCurrentDateandTime() {
		Calendar currentDate = Calendar.getInstance();
		// clearCache parses access times with this same pattern and locale, so the two must stay
		// identical.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss", java.util.Locale.US);
		String dateNow = formatter.format(currentDate.getTime());
		return dateNow;
	}

	/**
	 * Synchronized with the other index writers because DownloadTask calls it from its background
	 * thread; a failed save is only printed and the entry stays in memory.
	 */
	public synchronized static void updateDownloadedList(String pUrl, String pFileName) { 
		HashMap<String, String> pDict = new HashMap<String, String>();
		pDict.put(URL_TAG, pUrl);
		pDict.put(IMAGE_NAME_TAG, pFileName);
		pDict.put(LAST_ACCESS_TIME_TAG, ImageCache.getCurrentDateandTime());

		downloadedImagesList.add(pDict);
		try {
			ImageCache.saveDownloadedImageList();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Children are deleted first, since a directory must be empty before File.delete can remove
	 * it.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);
		fileOrDirectory.delete();
	}

	private static void removeImageCacheDirectory() {
		File dir = context.getDir(IMAGE_CACHE_FOLDER, Context.MODE_PRIVATE);
		if (dir.exists()) {
			DeleteRecursive(dir);
			// The index file lives inside the deleted folder, so clearing the in-memory list keeps
			// both in step.
			downloadedImagesList.clear();
		}
	}

	/**
	 * For example, 24 gives a calendar 24 hours before now.
	 */
	private static Calendar dateWithHoursBeforeNow(int dHours) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR,(dHours * -1));
		return cal;
	}

	private static void removeItemFromPath(String pFileName) {
		File dir = context.getDir(IMAGE_CACHE_FOLDER, Context.MODE_PRIVATE);
		String filePath = dir.getAbsolutePath() + File.separator + pFileName;
		File file = new File(filePath);
		if (file.exists()) { 
			file.delete();
		}
	}

	public static void clearCache(int nTimeInHours) throws ParseException, IOException {
		String pLastAccesstime ,url;

		// Zero hours wipes the whole cache, index file included.
		if (nTimeInHours == 0) {
			removeImageCacheDirectory();		        
		} 
		else {
			Calendar lastAccessTime;
			Calendar pBeforedate = dateWithHoursBeforeNow(nTimeInHours);
			HashMap<String, String> pDict;
			if (downloadedImagesList != null) {
				ArrayList<String> objRemoveList = new ArrayList<String>();
				for (int nIndex = 0; nIndex < downloadedImagesList.size(); nIndex++) {
					pDict = downloadedImagesList.get(nIndex);
					if (pDict != null) {
						pLastAccesstime = pDict.get(LAST_ACCESS_TIME_TAG);
						lastAccessTime = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss", java.util.Locale.US);
						// An unparseable access time throws ParseException out of clearCache
						// before anything is removed.
						lastAccessTime.setTime(sdf.parse(pLastAccesstime));
						// With nTimeInHours 24, an entry last used 30 hours ago falls before the
						// cutoff and is removed; one used 2 hours ago stays.
						if (lastAccessTime.before(pBeforedate)) {
							url = pDict.get(URL_TAG);
							objRemoveList.add(url);
						}
					}
				}

				// Removal runs in a second pass so the index is not changed while being scanned.
				for (int nIdx = 0; nIdx < objRemoveList.size(); nIdx++) {
					url = objRemoveList.get(nIdx);
					if (downloadedImagesList.size() > 0) {
						HashMap<String, String> pDownloadedItem = checkUrlInDownloadedList(url);
						removeItemFromPath(pDownloadedItem.get(IMAGE_NAME_TAG));
						downloadedImagesList.remove(pDownloadedItem);
					}
				}			  
			}
			// Only the aged-out path saves here; the full wipe removes the index file instead.
			ImageCache.saveDownloadedImageList();
		} 
	}  
 
	public static void lockCurrent() {
	}

	private static void unLockCurrent() {
	}
	
	static public ImageCacheInterface callback = null;
	
	/**
	 * Called from DownloadTask.onProgressUpdate, so the callback runs on the UI thread; only the
	 * last assigned callback is notified.
	 */
	public static void downloadComplete(String url) {
		if(callback != null) {
			callback.onImageDownloadComplete(url);
		}
	}
	
}
