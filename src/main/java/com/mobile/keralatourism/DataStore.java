/*
 * Holds state shared across activities in static fields: the current location, menu and memory
 * flags, selections and counters passed between screens, gallery lists, tour-planner data and a
 * bitmap map. CategoryActivity, for example, sets m_bIsFromThumb, checks m_bIsOutOfMemory while
 * building tiles, toggles the menu on isMenuShow, and resets maxCategoryCount before opening a
 * category. Fields are reached through the class, so the instance returned by getInstance carries
 * no state of its own.
 */
package com.mobile.keralatourism;

import android.graphics.Bitmap;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;

public class DataStore {
	private static DataStore uniqInstance;
	public static Location m_pCurrentLocation;
	
	public static String m_pPlaceLatitude = "";
	public static String m_pPlaceLongitude = "";
	public static int m_nGallery_Tag = 0;
	public static int m_nNotes_Deails_Tag = 0;
	public static int m_nEvents_Deails_Tag = 0;
	public static String m_pTourWebViewLink = "";
	public static boolean m_bIsTourWebView = false;
	public static boolean m_bIsFromThumb = false;
	/**
	 * When true, CategoryActivity abandons building its grid.
	 */
	public static boolean m_bIsOutOfMemory = false;
	public static boolean isMenuShow = false;
	public static boolean m_bIsMenuShow = false;
	public static String m_nSelectedPlaceName = "";
	public static int m_nSelectedFacilityId = 0;
	public static String m_nSelectedFacilityName = "";
	public static String m_nSelectedNotesDetailsName = "";
	
	
	public static ArrayList<String> m_pGalleryImageUrlList = new ArrayList<String>();
	public static ArrayList<String> m_pGalleryImageTitleList = new ArrayList<String>();
	public static ArrayList<String> m_pGalleryVideoList = new ArrayList<String>();
	public static ArrayList<String> m_pGalleryUrlVideoList = new ArrayList<String>();
	
	public static int selectedFacilityServiceId = 0;
	public static int selectedEmergencyServiceId = 0;
	
	/**
	 * Reset to 10 by CategoryActivity.showView.
	 */
	public static int maxCategoryCount =10;
	public static int maxFaciltyCount =10;
	public static int maxFacilityByIdCount =10;
	public static  int maxTopRatedCount =10;
	public static int maxMostViewedCount =10;
	
	public static int selectedeventId = 0;
	public static String selectedEventName="";
	
	public static String NotesDetails="";
	public static boolean m_bisEmergencyFromPlace = false;
	
	public static int selectedEmergencyId=0;
	public static String selectedEmergencyName="";
	
	public static String selectedFacilityName="";
	/**
	 * Bitmaps keyed by string.
	 */
	public static HashMap<String, Bitmap> m_pBitmapImageMap = new HashMap<String, Bitmap>();
	
	public static ArrayList<HashMap<String, Object>> m_pTourList = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<Integer> selectedPreferenceIdList = new ArrayList<Integer>();	
	
	public static int selectedDestId = 0;
	public static int selectedArrivalId = 0;
	
	public static int m_nTourPlannerStep2From = 0;
	public static int m_nSelectedTourPlaceId = 0;
	public static int m_nSelectedTourPlaceEditIndex = 0;
	public static boolean isTourPlaceDetaisInEditmode = false;
	
	public static String m_SelectedUrl = ""; 
	public static int m_nRoute_Deails_Tag = 0;
	public static String m_SelectedSaveTourId = ""; 

	public static HashMap<String, ArrayList<HashMap<String, Object>>> m_pTourDetailsInput = new HashMap<String, ArrayList<HashMap<String, Object>>>();
	
	public static int m_nWidth = 0;	
	
	private DataStore() {}
	/**
	 * Synchronized so that two threads calling at once cannot create two instances; reading or
	 * writing the static fields does not take this lock.
	 */
	public static synchronized DataStore getInstance() {
		if (uniqInstance == null) {
			uniqInstance = new DataStore();
		}
		return uniqInstance;	
	}
}
