package com.caltelix.mobile.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches API responses as JSON strings with a timestamp, in memory and in a serialized file, and
 * queues APIs not yet downloaded.
 */
public class WebCache {
	//Main cache folder
	public static final String WEBDATA_CACHE_FOLDER = "WebDataCache";
	
	//Cache Web data name
	private static final String WEBDATA_CACHE_PLIST = "WebDataCachList.plist";
	
	//Saved data in the hashmap for tagging.
	public static final String DATA_TAG = "WebData";
	public static final String REFRESH_TIME_TAG = "RefreshTime";
	
	//Hashmap to save the downloaded information
	public static HashMap<String, HashMap<String, Object>> downloadedWebData = null;
	public static Context context;
	
	static java.util.List<String> downloadingList = java.util.Collections.synchronizedList(new ArrayList<String>());
	
	//Enum for API selection..
	public static final int KERALA_AT_A_GLANCE = 1000;
	public static final int PLACE_OF_INTEREST = 1001;
	public static final int PLACE_BY_CATEGORY = 1002;
	public static final int PLACE_DETAILS_BY_ID = 1003;
	public static final int PLACE_DETAILS_BY_TYPE = 1004;
	public static final int ALL_EVENTS = 1005;
	public static final int EVENTS_DETAILS_BY_ID = 1006;
	public static final int ALL_EMERGENCY = 1007;
	public static final int ALL_FACILITY = 1008;
	public static final int FACILITY_BY_ID = 1009;
	public static final int FACILITY_DETAILS = 1010;
	public static final int ALL_SEARCH_RESULT = 1011;
	public static final int SET_RATING = 1012;
	public static final int AROUND_ME = 1013;
	public static final int GET_TIPS = 1014;
	public static final int IMAGE_GALLERY = 1015;
	public static final int GET_UPDATES = 1016;
	public static final int GET_DESTINATION = 1017;
	public static final int GET_TOUR_PLANNER_PLACES = 1018;
	public static final int GET_TOUR_PLANNER_PLACES_DETAILS = 1019;
	public static final int GET_TOUR_DETAILS = 1020;
	
	public static boolean isDownloading = false;
	public static WebCacheInterface callback = null;
	
	
	//Load all the downloaded data from Plist if exists, else create a new list
	@SuppressWarnings("unchecked")
	public static void loadDownloadedWebData(Context cont) throws IOException, ClassNotFoundException {
		context = cont;
		if(downloadedWebData == null) {
			//Main dir to save the data
			File dir = context.getDir(WEBDATA_CACHE_FOLDER, Context.MODE_PRIVATE);
			//Location to save the data file
			File file = new File(dir.getAbsolutePath() + File.separator + WEBDATA_CACHE_PLIST);
			if(file.exists()) {
				//read the available list
				try {
					downloadedWebData = (HashMap<String, HashMap<String, Object>>) ObjectFile.read(file);
				} finally {
					//An unreadable list starts empty
					if(downloadedWebData == null) {
						downloadedWebData = new HashMap<String, HashMap<String,Object>>();
					}
				}
			} else {
				//Web data is not downloaded yet
				downloadedWebData = new HashMap<String, HashMap<String,Object>>();
			}
		}
	}

	//Get downloaded data or trigger the job to download..
	// Return: Downloaded data or null if the job in progress 
	public static JSONObject getWebDataForAPI(String apiString, int nRefreshTime) throws ParseException, JSONException {
		JSONObject pDownloadedItem = null;
		if(downloadedWebData != null) {
			if(downloadedWebData.size() > 0) {
				pDownloadedItem = checkAPIInDownloadedList(apiString, nRefreshTime);
			}
		}
		
		if(pDownloadedItem == null) {
			if(!checkAPIInDownloadingList(apiString)) {
				//Add to array
				if(apiString != null)
					downloadingList.add(0, apiString);
				
				//If no downloading is on progress, trigger download.
				triggerDownload();
			}
			//Data not yet available
			pDownloadedItem = null;
		}
		return pDownloadedItem;
	}

	//Check the api is downloaded or not.
	//If yes, check the date expiry
	//If yes return data or return null
	private synchronized static JSONObject checkAPIInDownloadedList(String apiString, int nRefreshTime) throws ParseException, JSONException {
		if(downloadedWebData != null) {
			HashMap<String, Object> pDownloadedItem = downloadedWebData.get(apiString);
			if(pDownloadedItem != null) {
				//Check the date is expired or not
				String downloadedTime = (String) pDownloadedItem.get(REFRESH_TIME_TAG);
				Calendar downTime = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss", java.util.Locale.US);
				// The stored time must be in yyyy/MMM/dd HH:mm:ss or parse throws. With
				// nRefreshTime 24, data saved at 10:00 stays valid until 10:00 the next day.
				downTime.setTime(sdf.parse(downloadedTime));
				downTime.add(Calendar.HOUR, nRefreshTime);
				Calendar currentDate = Calendar.getInstance();
				if(downTime.after(currentDate)) {
					String jsonData = (String) pDownloadedItem.get(DATA_TAG);
					JSONObject result = new JSONObject(jsonData);
					return result;
				} else {
					// Expired entries are removed at once, so the next call queues a fresh
					// download.
					downloadedWebData.remove(apiString);
					try {
						saveDownloadedWebData();
					} catch (IOException e) {
						e.printStackTrace();
					}
					//Refresh required
				}
			} 
		} 
		
		//No data available
		return null;
	}

	//Check the API is downloading or not
	private static boolean checkAPIInDownloadingList(String apiString) {
		//Check is downloading
		boolean found = false;
		// A repeat request moves an already queued API to the front instead of adding it twice.
		if(downloadingList.contains(apiString)) {
			downloadingList.remove(apiString);
			downloadingList.add(0, apiString);
			found = true;
		}
		return found;
	}

	//Trigger download of data, if it is not processing 
	public static void triggerDownload() {
		// Only one download task runs at a time; callers must keep isDownloading up to date.
		if(!isDownloading) {
			new WebAPIDownloadTask().execute();
		}
	}

	//Add download data to existing array, and save.
	public synchronized static void updateDownloadedAPIList(String apiString, HashMap<String, Object> itemToDownload) {
		// Needs loadDownloadedWebData first, or downloadedWebData is null.
		downloadedWebData.put(apiString, itemToDownload);
		
		try {
			saveDownloadedWebData();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//Save current downloaded hash table to Plist
	public synchronized static void saveDownloadedWebData() throws IOException {
		if(downloadedWebData != null) {
			//Main dir to save the data
			File dir = context.getDir(WEBDATA_CACHE_FOLDER, Context.MODE_PRIVATE);
			//Location to save the data file
			File file = new File(dir.getAbsolutePath() + File.separator + WEBDATA_CACHE_PLIST);
			ObjectFile.write(file, downloadedWebData);
		}
	}

	//Remove the downloaded data from the downloading list.
	public static void removeFromDownloadingList(String webAPI) {
		downloadingList.remove(webAPI);
	}

	//Notify the caller to reload the data.
	public static void downloadComplete(String webAPI) {
		if(callback != null)
			callback.onDownloadComplete(webAPI);
	}
}
