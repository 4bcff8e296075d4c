/*
 * Keeps a persistent catalog of saved tours in the app's private TourStore directory, as a map
 * from a generated tour ID to a string map holding the name, the ID and the file paths of up to
 * four PNG images. loadStoredTours must run first, because it sets the shared context and the
 * static map that every other method reads. saveTour writes each non-null bitmap to a UUID-named
 * PNG, records the paths and rewrites the whole map file. removeTour deletes the image files and
 * rewrites the map file as well. getTourDetails rebuilds a Tour by decoding the stored images,
 * using a shared flag that stops decoding after an out-of-memory failure.
 */
package com.caltelix.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.mobile.keralatourism.DataStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

public class TourStore {
	
	private static final String TOUR_CACHE_FOLDER = "TourStore";
	private static final String TOUR_CACHE_PLIST = "TourStore.plist";
	/**
	 * Null until loadStoredTours runs; it is keyed by tour ID, and each inner map is keyed by the
	 * constants below.
	 */
	private static HashMap<String, HashMap<String, String>> storedTours = null;
	private static Context context;
	
	public static final String TOUR_NAME = "TOUR_NAME"; 
	public static final String TOUR_ID = "TOUR_ID"; 
	private static final String MAP_ONE = "MAP_ONE"; 
	private static final String MAP_TWO = "MAP_TWO"; 
	private static final String TABLE_ONE = "TABLE_ONE"; 
	private static final String TABLE_TWO = "TABLE_TWO"; 
	/**
	 * Set when a decode runs out of memory, and while it is true getImage returns null without
	 * decoding; getTourDetails clears it at the start of each call.
	 */
	public static boolean bIsImageDecodeError = false;

	@SuppressWarnings("unchecked")
	public static void loadStoredTours(Context cont) throws IOException,
			ClassNotFoundException {
		context = cont;
		// Only the first call loads from disk; later calls just replace the context.
		if(storedTours == null) {
			//Check location exist or not
			createDirectory();
			//Main dir to save the data
			File dir = context.getDir(TOUR_CACHE_FOLDER, Context.MODE_PRIVATE);
			//Location to save the data file
			File file = new File(dir.getAbsolutePath() + File.separator + TOUR_CACHE_PLIST);
			if(file.exists()) {
				//read the available list
				storedTours = (HashMap<String, HashMap<String, String>>) ObjectFile.read(file);
			} else {
				//Tour list is empty
				storedTours = new HashMap<String, HashMap<String, String>>();
			}
		}
		
	}
	
	//Save the current tour data to Plist
	private static void saveTourData() throws IOException {
		if(storedTours != null) {
			//Main dir to save the data
			File dir = context.getDir(TOUR_CACHE_FOLDER, Context.MODE_PRIVATE);
			//Location to save the data file
			File file = new File(dir.getAbsolutePath() + File.separator + TOUR_CACHE_PLIST);
			ObjectFile.write(file, storedTours);
		}
	}
	
	public static Tour getTourDetails(String tourId) {
		Tour objTour = null;
		// Returns null for an unknown ID, and storedTours must already be loaded.
		HashMap<String, String> pItem = storedTours.get(tourId);
		if(pItem != null) {
			objTour = new Tour();
			objTour.tourId = pItem.get(TOUR_ID);
			objTour.tourName = pItem.get(TOUR_NAME);
			// Cleared so that an earlier failure doesn't block this tour's images; if one image
			// runs out of memory, the images after it come back null.
			bIsImageDecodeError = false;
			objTour.mapOne = getImage(pItem.get(MAP_ONE));
			objTour.mapTwo = getImage(pItem.get(MAP_TWO));
			objTour.tableOne = getImage(pItem.get(TABLE_ONE));
			objTour.tableTwo = getImage(pItem.get(TABLE_TWO));
			// The name fields receive the stored full file paths, not display names.
			objTour.tableTwoName = pItem.get(TABLE_TWO);
			objTour.tableOneName = pItem.get(TABLE_ONE);
			objTour.mapOneName = pItem.get(MAP_ONE);
			objTour.mapTwoName = pItem.get(MAP_TWO);
		}
		return objTour;
	}
	
	private static Bitmap getImage(String imageFullPath) {
		Bitmap bitmap = null;
		
		if(!bIsImageDecodeError) {
			
			BitmapFactory.Options bfOptions=new BitmapFactory.Options();
			bfOptions.inDither=false;
			bfOptions.inPurgeable=true;
			bfOptions.inInputShareable=true;
			bfOptions.inTempStorage=new byte[16384]; 
			// The first pass reads only the dimensions into outWidth and outHeight, allocating no
			// pixels.
			bfOptions.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeFile(imageFullPath, bfOptions);
				// Example: with DataStore.m_nWidth below 480, a 600x900 image exceeds 480x800, so
				// inSampleSize 2 decodes it at 300x450; from 480 up the limit is 800x1200.
				if(DataStore.m_nWidth < 480) {
					if(bfOptions.outWidth <= 480 && bfOptions.outHeight <= 800)
						bfOptions.inSampleSize = 1;
					else
						bfOptions.inSampleSize = 2;
				} else {
					if(bfOptions.outWidth <= 800 && bfOptions.outHeight <= 1200)
						bfOptions.inSampleSize = 1;
					else
						bfOptions.inSampleSize = 2;
				}
				// The second pass decodes the pixels at the chosen sample size.
				bfOptions.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(imageFullPath, bfOptions);
			} catch(OutOfMemoryError e) {
				Log.e("LOC","iiiiiiiiiiii");
				bIsImageDecodeError = true;
				System.gc();
			}
		} 
		return bitmap;
	}

	private static void createDirectory() {
		File dir = context.getDir(TOUR_CACHE_FOLDER, Context.MODE_PRIVATE);
		if(!dir.exists())
			dir.mkdir();
	}
	
	private static String getUniqueID() {
		UUID idOne = UUID.randomUUID();
		return idOne.toString();
	}

	private static String getFullFilePath(String fileName) {
		File dir = context.getDir(TOUR_CACHE_FOLDER, Context.MODE_PRIVATE);
		return (dir.getAbsolutePath() + File.separator + fileName); 
	}
	
	/**
	 * Writes a PNG named by a random UUID and returns its full path, or null if writing fails.
	 */
	private static String storeBitmap(Bitmap objBitmap) {
		String pFileName, fullFilePath = null;
		try {
			pFileName = getUniqueID() + ".png";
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

	public static void saveTour(Tour objTour) throws IOException {
		String tourId, fileName;
		HashMap<String, String> pItem = new HashMap<String, String>();
		
		// The ID is always a fresh UUID and objTour.tourId is ignored, so saving the same Tour
		// twice creates two entries.
		tourId = getUniqueID();
		pItem.put(TourStore.TOUR_ID, tourId);
		pItem.put(TourStore.TOUR_NAME, objTour.tourName);
		
		// A null image gets no key, and a failed write stores a null path under its key.
		if(objTour.mapOne != null) {
			fileName = TourStore.storeBitmap(objTour.mapOne);
			pItem.put(TourStore.MAP_ONE, fileName);
		}
		if(objTour.mapTwo != null) {
			fileName = TourStore.storeBitmap(objTour.mapTwo);
			pItem.put(TourStore.MAP_TWO, fileName);
		}
		if(objTour.tableOne != null) {
			fileName = TourStore.storeBitmap(objTour.tableOne);
			pItem.put(TourStore.TABLE_ONE, fileName);
		}
		if(objTour.tableTwo != null) {
			fileName = TourStore.storeBitmap(objTour.tableTwo);
			pItem.put(TourStore.TABLE_TWO, fileName);
		}
		storedTours.put(tourId, pItem);
		// The entire map file is rewritten after each save.
		TourStore.saveTourData();
	}

	public static ArrayList<HashMap<String, String>> getTourList() {
		// Returns null rather than an empty list when no tours are stored; the list holds the
		// stored inner maps themselves, so changing them changes the cache.
		if(!storedTours.isEmpty()) {
			Collection<HashMap<String, String>> objCollection;
			try {
				objCollection = storedTours.values();
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
				list.addAll(objCollection);
				return list;
			}catch (Exception e) {
			}
		}
		
		return null;
	}

	private static void removeFile(String imagePath) {
		if(imagePath != null) {
			File file = new File(imagePath);
			if(file.exists()) 
				file.delete();
		}
	}
	/**
	 * An unknown ID changes nothing; otherwise the image files are deleted before the entry is
	 * dropped and the map is saved.
	 */
	public static void removeTour(String tourId) throws IOException {
		
		HashMap<String, String> pItem = storedTours.get(tourId);
		if(pItem != null) {
			removeFile(pItem.get(MAP_ONE));
			removeFile(pItem.get(MAP_TWO));
			removeFile(pItem.get(TABLE_ONE));
			removeFile(pItem.get(TABLE_TWO));
			storedTours.remove(tourId);
			saveTourData();
		}
	}
}
