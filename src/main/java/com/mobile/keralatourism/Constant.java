/*
 * Holds app-wide constants that other classes read statically: the web service base address,
 * analytics and push-messaging identifiers, contact details, the preference file and key names
 * that pass a selection between screens, layout ratios, origin codes for screens sharing one
 * layout, and user-facing messages. Every field is a compile-time constant, so Java inlines it
 * into the classes that read it, and changing one requires rebuilding those classes.
 */
package com.mobile.keralatourism;

public class Constant {
  public final static String WEB_URL=	"http://tourapp.tourism.example/index.php/webservice";
	
/**
 * Passed to FlurryAgent.onStartSession by DefaultActivity when a connection is available.
 */
public final static String FLURRY_API_KEY="YOUR_FLURRY_API_KEY";


/**
 * Given to C2DMHandler.registerForC2DM as the registration sender.
 */
public final static String EMAIL_ID = "YOUR_C2DM_SENDER_ID";
public final static String I_HAVE_A_PLACE_TO_SHARE_MAIL_ID = "sharedestination@tourism.example";

public final static String ABOUT_INVIS_MULTIMEDIA_WEBSITE = "http://www.studio.example/";
public final static String ABOUT_TRAVANCORE_ANALYTICS_WEBSITE = "http://www.analytics.example/";

public final static String ABOUT_PHONE_NUMBER = "18000000000";
public final static String ABOUT_EMAIL_ID = "info@tourism.example";

/**
 * Name of the SharedPreferences file; CategoryActivity.showView writes the category id and name
 * under the keys below.
 */
public final static String ROUTE_MAP_PREF_NAME = "RouteMapPrefName";
public final static String ROUTE_MAP_PREF_PLACE_ID = "RouteMapPrefPlaceId";
public final static String ROUTE_MAP_PREF_CAT_ID = "RouteMapPrefCatID";
public final static String ROUTE_MAP_PREF_PLACE_TAG = "RouteMapPrefPlaceTag";
public final static String ROUTE_MAP_PREF_CAT_NAME = "RouteMapPrefCatName";
public final static String ROUTE_MAP_PREF_SEARCH_KEY_WORD = "RouteMapPrefSearchKey";

//Screen size configuration
public final static int SCREEN_PERCENTAGE = 92;
/**
 * Fraction of screen height used for each category tile: 0.3125 × 800 px = 250 px.
 */
public final static float SCREEN_HEIGHT_PERCENTAGE = 0.3125f;
/**
 * Extra pixels added to the category scroll view's top margin.
 */
public final static int TOP_MARGIN_VALUE = 5;	

//Same layout with difference in functionality based on this constant
public final static int PLACE_DETAILS_FROM_CATEGORY=101;
/**
 * Each origin code in this group has a distinct value, so a shared screen can tell its callers
 * apart; 111 and 112 are listed after 115 but do not clash with it.
 */
public final static int PLACE_DETAILS_FROM_TOP_RATED=102;
public final static int PLACE_DETAILS_FROM_MOST_VIEWED=103;
public final static int PLACE_DETAILS_FROM_RECENTLY_ADDED=104;
public final static int PLACE_DETAILS_FROM_SEARCH=105;
public final static int PLACE_DETAILS_FROM_AROUND_ME=106;
public final static int GALLERY_FROM_PLACE_DETAILS=107;
public final static int GALLERY_FROM_EVENTS=108;
public final static int GALLERY_FROM_FACILITY=109;
public final static int NOTES_DETAILS_FROM_PLACE_DETAILS=110;
public final static int EVENTS_DETAILS_FROM_EVENTS=113;
public final static int EVENTS_DETAILS_FROM_SEARCH=114;
public final static int EVENTS_DETAILS_FROM_RECENTLY_ADDED=115;
public final static int NOTES_DETAILS_FROM_EVENTS_DETAILS=111;
public final static int NOTES_DETAILS_FROM_FACILITY_DETAILS=112;


/**
 * Tour planner origin codes, also distinct from the 101–115 group.
 */
public final static int TOUR_PLANNER_STEP2_FROM_STEP_1 = 304;
public final static int TOUR_PLANNER_STEP2_FROM_STEP_3 = 305;
public final static int TOUR_PLANNER_ROUTE_FROM_TOUR_LIST = 404;
public final static int TOUR_PLANNER_ROUTE_FROM_NEW = 405;

//Toast error messages
public final static String NETWORK_ERROR_MSG = "Unable to retrieve data from server, Please check your internet connection and try again...";
public final static String NO_AROUND_ME_FOUND_MSG = "There is no tourist place found in 50 kilometers";
public final static String NO_EMERGENCY_FOUND_MSG = "No Emergency services found";
public final static String LOCATION_SERVICE_ERROR_MSG = "Your current location is temporarily unavailable";
public final static String NO_MATCH_FOUND_MSG = "No Place Found";
public final static String NO_FACILITY_FOUND_MSG = " No Facilities found near ";
/**
 * Same text as NO_CATEGORY_FOUND_MSG; CategoryActivity shows this one when the result array holds
 * no category.
 */
public final static String NO_PLACE_FOUND_MSG = "No data received, unable to get data from server. Please try after sometime.";
public final static String NO_CATEGORY_FOUND_MSG = "No data received, unable to get data from server. Please try after sometime.";
public final static String NO_EVENTS_FOUND_MSG = "No major events found for next five months.";
public final static String WEB_SERVICE_ERROR_MSG = "Error occured, No data from server!";
//Distance radius circle
public final static int DISTANCE_CIRCLE = 50;

}
