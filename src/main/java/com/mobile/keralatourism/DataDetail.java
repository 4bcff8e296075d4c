/*
 * Groups selection and paging state for the place, gallery, event, facility, emergency and
 * tour-planner screens in one plain object. Many fields repeat the names and starting values of
 * DataStore's static fields, but here they are instance fields, so every DataDetail keeps its own
 * copy instead of sharing one.
 */
package com.mobile.keralatourism;

import java.util.ArrayList;
import java.util.HashMap;

public class DataDetail {
	
	public String m_pPlaceLatitude = "";
	public String m_pPlaceLongitude = "";
	public int m_nGallery_Tag = 0;
	public int m_nNotes_Deails_Tag = 0;
	public int m_nEvents_Deails_Tag = 0;
	public String m_pTourWebViewLink = "";
	public String m_nSelectedPlaceName = "";
	public int m_nSelectedFacilityId = 0;
	public String m_nSelectedFacilityName = "";
	public String m_nSelectedNotesDetailsName = "";
	
	
	public ArrayList<String> m_pGalleryImageUrlList = new ArrayList<String>();
	public ArrayList<String> m_pGalleryImageTitleList = new ArrayList<String>();
	public ArrayList<String> m_pGalleryVideoList = new ArrayList<String>();
	public ArrayList<String> m_pGalleryUrlVideoList = new ArrayList<String>();
	
	public int selectedFacilityServiceId = 0;
	public int selectedEmergencyServiceId = 0;
	
	/**
	 * The page-size counters all start at 10.
	 */
	public int maxCategoryCount =10;
	public int maxFaciltyCount =10;
	public int maxFacilityByIdCount =10;
	public  int maxTopRatedCount =10;
	public int maxMostViewedCount =10;
	
	public int selectedeventId = 0;
	public String selectedEventName="";
	
	public String NotesDetails="";
	
	public int selectedEmergencyId=0;
	public String selectedEmergencyName="";
	
	public String selectedFacilityName="";
	
	/**
	 * Each tour is a map from string keys to values of any type.
	 */
	public ArrayList<HashMap<String, Object>> m_pTourList = new ArrayList<HashMap<String, Object>>();
	public ArrayList<Integer> selectedPreferenceIdList = new ArrayList<Integer>();	
	
	public int selectedDestId = 0;
	public int selectedArrivalId = 0;
	
	public int m_nTourPlannerStep2From = 0;
	public int m_nSelectedTourPlaceId = 0;
	public int m_nSelectedTourPlaceEditIndex = 0;
	
	public String m_SelectedUrl = ""; 
	public int m_nRoute_Deails_Tag = 0;
	public String m_SelectedSaveTourId = ""; 

	/**
	 * Tour details keyed by string, each a list of maps like those in m_pTourList.
	 */
	public HashMap<String, ArrayList<HashMap<String, Object>>> m_pTourDetailsInput = new HashMap<String, ArrayList<HashMap<String, Object>>>();
}
