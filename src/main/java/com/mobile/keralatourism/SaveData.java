/*
 * Keeps one static, file-backed store of saved app state: a map of string keys to field maps,
 * serialized to a plist file in the app's private DataStore directory. loadStoredDataStore must
 * run first, because it records the Context that every path helper uses and loads or creates the
 * map. saveDataStore snapshots a DataDetail into the map and rewrites the whole file through
 * saveDataStoreFile. The remaining private helpers decode, write and delete image files in the
 * same directory. UUIDs name the written images.
 */
package com.mobile.keralatourism;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caltelix.mobile.utils.ObjectFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class SaveData  {
	
	/**
	 * Folder name passed to Context.getDir; the plist file and the PNG files written by
	 * storeBitmap both live in the directory it returns.
	 */
	private static final String DATA_STORE_FOLDER = "DataStore";
	private static final String DATA_STORE_PLIST = "DataStore.plist";

	public static final String DATA_SELECTED_PREF1 = "DATA_SELECTED_PREF1";
	public static final String SAVED_DATA_NAME 	= "TOUR_NAME";
	public static final String SAVED_DATA_ID 	= "SAVED_DATA";
	
	/**
	 * Set by loadStoredDataStore and read by every path helper, so those helpers throw
	 * NullPointerException until it has run once.
	 */
	private static Context context;
	
	/**
	 * Loaded once per process: later loadStoredDataStore calls keep this map and only replace
	 * context. Each inner map holds one DataDetail snapshot keyed by field name.
	 */
	private static HashMap<String, HashMap<String, Object>> storedData;//file id first
	
	/**
	 * Must run before saveDataStore. If the read throws, storedData stays null, so the next call
	 * tries the load again.
	 */
	public static void loadStoredDataStore(Context cont) throws IOException, ClassNotFoundException {
		context=cont;
		if(storedData == null) {
			createDirectory();
			File  dir = context.getDir(DATA_STORE_FOLDER, Context.MODE_PRIVATE);
		    File f = new File(dir.getAbsolutePath() + File.separator + DATA_STORE_PLIST);
		    
		    if (f.exists()) {
		    	// Unchecked cast; a file holding any other serialized type fails here with
		    	// ClassCastException, after the stream is closed.
		    	storedData = (HashMap<String, HashMap<String, Object>>)ObjectFile.read(f);
		    } else {
		    	storedData = new HashMap<String, HashMap<String, Object>>();
		    }
		}
	}
	
	/**
	 * Rewrites the entire map, not only the changed entry; before the store is loaded there is
	 * nothing to write and the call does nothing.
	 */
	private static void saveDataStoreFile() throws IOException {
		if(storedData != null) {
			File  dir = context.getDir(DATA_STORE_FOLDER, Context.MODE_PRIVATE);
		    File f = new File(dir.getAbsolutePath() + File.separator + DATA_STORE_PLIST);
			// A failure during the write leaves the saved data as it was.
			ObjectFile.write(f, storedData);
		}
	}
	
	/**
	 * Returns the decoded bitmap, or null when decodeFile cannot decode the path or memory runs
	 * out; in the out-of-memory case it first requests a garbage collection.
	 */
	private static Bitmap getImage(String imageFullPath) {
		Bitmap bitmapImage = null;
		final BitmapFactory.Options bfOptions= new BitmapFactory.Options();
		bfOptions.inDither=false;
		bfOptions.inPurgeable=true; 
		bfOptions.inInputShareable=true; 
		// A 16 * 1024 = 16384 byte scratch buffer that the decoder uses instead of allocating its
		// own.
		bfOptions.inTempStorage=new byte[16 * 1024];
		try {
			bitmapImage = BitmapFactory.decodeFile(imageFullPath,bfOptions);
		} catch (OutOfMemoryError e) {
			System.gc();
		}

		return bitmapImage;
	}
	
	private static void createDirectory() {
		File  directory =  context.getDir(DATA_STORE_FOLDER, Context.MODE_PRIVATE);
		if(!directory.exists())
			directory.mkdir();
	}
	
	/**
	 * A random UUID string, 36 characters long in the 8-4-4-4-12 hex form, used so that image file
	 * names do not collide.
	 */
	private static String getUniqueID() {
		UUID idOne = UUID.randomUUID();		
		return idOne.toString();
	}
	
	/**
	 * Joins the DataStore directory and the name with File.separator, giving for example
	 * <dir>/abc.png for the name "abc.png".
	 */
	private static String getFullFilePath(String fileName) {
		File  dir =  context.getDir(DATA_STORE_FOLDER, Context.MODE_PRIVATE);
		return dir.getAbsolutePath() + File.separator + fileName;
	}
	
	/**
	 * Writes the bitmap as <DataStore dir>/<random UUID>.png and returns that absolute path. If
	 * any step throws, it returns null, so callers must check for null before storing the path.
	 */
	private static String storeBitmap(Bitmap objBitmap) {
		String fullFilePath = null;
		try {
			String pFileName =getUniqueID()+ ".png";
			fullFilePath = getFullFilePath(pFileName);
			FileOutputStream out = new FileOutputStream(fullFilePath);
			objBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			fullFilePath = null;
		}
		return fullFilePath;		
	}
	
	/**
	 * Copies each DataDetail field into a new map under a "Data_"-prefixed key. It stores that map
	 * under the fixed key "FILE_NAME", so each call replaces the previous snapshot instead of
	 * adding one. It throws NullPointerException if the store was not loaded; an IOException from
	 * the write comes after the in-memory map has already changed.
	 */
	public static void saveDataStore(DataDetail pData) throws IOException {
		HashMap<String, Object> pItem = new HashMap<String, Object>();
		pItem.put("Data_m_nEvents_Deails_Tag", pData.m_nEvents_Deails_Tag);
		pItem.put("Data_m_nGallery_Tag", pData.m_nGallery_Tag);
		pItem.put("Data_m_nNotes_Deails_Tag", pData.m_nNotes_Deails_Tag);
		pItem.put("Data_m_nRoute_Deails_Tag", pData.m_nRoute_Deails_Tag);
		pItem.put("Data_m_nSelectedFacilityId", pData.m_nSelectedFacilityId);
		pItem.put("Data_m_nSelectedFacilityName", pData.m_nSelectedFacilityName);
		pItem.put("Data_m_nSelectedNotesDetailsName", pData.m_nSelectedNotesDetailsName);
		pItem.put("Data_m_nSelectedPlaceName", pData.m_nSelectedPlaceName);
		pItem.put("Data_m_nSelectedTourPlaceEditIndex", pData.m_nSelectedTourPlaceEditIndex);
		pItem.put("Data_m_nSelectedTourPlaceId", pData.m_nSelectedTourPlaceId);
		pItem.put("Data_m_nTourPlannerStep2From", pData.m_nTourPlannerStep2From);
		pItem.put("Data_m_pGalleryImageTitleList", pData.m_pGalleryImageTitleList);
		pItem.put("Data_m_pGalleryImageUrlList", pData.m_pGalleryImageUrlList);
		pItem.put("Data_m_pGalleryUrlVideoList", pData.m_pGalleryUrlVideoList);
		pItem.put("Data_m_pGalleryVideoList", pData.m_pGalleryVideoList);
		pItem.put("Data_m_pPlaceLatitude", pData.m_pPlaceLatitude);
		pItem.put("Data_m_pPlaceLongitude", pData.m_pPlaceLongitude);
		pItem.put("Data_m_pTourDetailsInput",pData.m_pTourDetailsInput);
		pItem.put("Data_m_pTourList",pData.m_pTourList);
		pItem.put("Data_m_pTourWebViewLink",pData.m_pTourWebViewLink);
		pItem.put("Data_m_SelectedSaveTourId",pData.m_SelectedSaveTourId);
		pItem.put("Data_m_SelectedUrl",pData.m_SelectedUrl );
		pItem.put("Data_maxCategoryCount",pData.maxCategoryCount);
		pItem.put("Data_maxFacilityByIdCount",pData.maxFacilityByIdCount);
		pItem.put("Data_maxFaciltyCount",pData.maxFaciltyCount );
		pItem.put("Data_maxMostViewedCount",pData.maxMostViewedCount);
		pItem.put("Data_maxTopRatedCount",pData.maxTopRatedCount );
		pItem.put("Data_NotesDetails",pData.NotesDetails);
		pItem.put("Data_selectedArrivalId",pData.selectedArrivalId );
		pItem.put("Data_selectedDestId",pData.selectedDestId );
		pItem.put("Data_selectedEmergencyId", pData.selectedEmergencyId);
		pItem.put("Data_selectedEmergencyName", pData.selectedEmergencyName);
		pItem.put("Data_selectedEmergencyServiceId",pData.selectedEmergencyServiceId );
		pItem.put("Data_selectedeventId", pData.selectedeventId);
		pItem.put("Data_selectedEventName", pData.selectedEventName);
		pItem.put("Data_selectedFacilityName", pData.selectedFacilityName);
		pItem.put("Data_selectedFacilityServiceId", pData.selectedFacilityServiceId);
		pItem.put("Data_selectedPreferenceIdList", pData.selectedPreferenceIdList);
		
		
		storedData.put("FILE_NAME",pItem);
		saveDataStoreFile();
	}
	
	
	/**
	 * Returns the live map itself, not a copy, so a caller's changes alter what the next save
	 * writes; null until loadStoredDataStore succeeds.
	 */
	public static HashMap<String, HashMap<String, Object>> getDataStoreValue() {
		HashMap<String, HashMap<String, Object>> list = null;
		if(storedData != null) {
			try {
				list = storedData;
				list.values();
			} catch (Exception e) {

			}
		}
		return list;
	}
	
	/**
	 * Deletes the file at the path if it exists. A null or missing path is ignored, and a failed
	 * delete is not reported.
	 */
	private static void removeFile(String imagePath) {
		if(imagePath!=null)
		{
			File file = new File(imagePath);
			if(file.exists())
				file.delete();
		}
	}
	
	public static void removeTour(String tourId) throws IOException 
	{
	}

}
