/*
 * Base activity that the app's screens share. It builds a slide-down menu of fourteen image
 * buttons, routes each button to its screen, and offers common helpers for alerts, loading
 * dialogs, toasts, connectivity, location and persisted state. createMenu adds the menu with
 * addContentView, so it sits above whatever content the screen has already set. Shared state lives
 * in static DataStore fields: m_bIsMenuShow tells the next screen to open with the menu down and
 * then slide it up, while isMenuShow tracks the current toggle. saveDataValue and loadDataValue
 * move a snapshot of DataStore to and from storage through SaveData.
 */
package com.mobile.keralatourism;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.caltelix.mobile.ImageCache;
import com.caltelix.mobile.utils.TourStore;
import com.caltelix.mobile.utils.WebCache;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseActivity extends Activity implements View.OnClickListener
{
	/**
	 * Menu button view ids run from 51 to 64 in grid order. createMainScrollView gives each cell
	 * the id 51 plus its index, and showMainView switches on these ids, so this order must match
	 * the two drawable arrays below.
	 */
	public static final int KERALA_AT_A_GLANCE_BUTTON_ID = 51;
	public static final int CATEGORY_BUTTON_ID = 52;
	public static final int AROUND_ME_BUTTON_ID = 53;
	public static final int EVENTS_BUTTON_ID = 54;
	public static final int EMERGENCY_BUTTON_ID = 55;
	public static final int SEARCH_BUTTON_ID	= 56;
	public static final int TOP_RATED_BUTTON_ID = 57;
	public static final int MOST_VISITED_BUTTON_ID = 58;
	public static final int RECENTLY_ADDED_BUTTON_ID = 59;
	public static final int TRAVEL_TIPS_BUTTON_ID = 60;
	public static final int SHARE_PLACE_BUTTON_ID = 61;
	public static final int TOUR_PLANNER_BUTTON_ID = 62;
	public static final int IMAGE_GALLERY_BUTTON_ID = 63;
	public static final int ABOUT_BUTTON_ID = 64;
	
	/**
	 * Screen size in pixels, filled by setScreenSize at the start of createMenu; every menu
	 * dimension is a fraction of these.
	 */
	int m_nScreenHeight;
	int m_nScreenWidth;
	/**
	 * Panel holding the button grid and the toggle button. It is always a full screen tall and is
	 * slid up or down by changing its top margin.
	 */
	RelativeLayout m_pMainRelativeLayout;
	Location m_CurrentLocation;
	ImageButton	m_pMenuButton;
	/**
	 * Last toast shown, kept so hideToast can cancel it.
	 */
	Toast m_pToast;
	/**
	 * Location helper that delivers fixes to locationResult.
	 */
	MyLocation myLocation = new MyLocation() ;
	
	/**
	 * Normal-state images for the 14 menu buttons, indexed by grid position (row * 2 + column);
	 * entry i belongs to button id 51 + i.
	 */
	int[] buttonImageNormalArray = {R.drawable.btn_kerala_at_a_glance_nrml,R.drawable.btn_place_of_intrest_nrml,
		R.drawable.btn_around_me_nrml,R.drawable.btn_events_nrml, R.drawable.btn_emergency_nrml,R.drawable.btn_search_nrml,
		R.drawable.btn_top_rated_nrml,R.drawable.btn_most_viewed_places_nrml, R.drawable.btn_recently_updated_nrml,
		R.drawable.btn_tips_nrml, R.drawable.btn_share_nrml, R.drawable.btn_tour_planner_nrml,R.drawable.btn_image_gallery_nrml,
		R.drawable.btn_bout_nrml
	};
	/**
	 * Pressed-state images, in the same order and of the same length as buttonImageNormalArray.
	 */
	int[] buttonImageOverArray = {R.drawable.btn_kerala_at_a_glance_ovr,R.drawable.btn_place_of_intrest_ovr,
		R.drawable.btn_around_me_ovr,R.drawable.btn_events_ovr, R.drawable.btn_emergency_ovr,R.drawable.btn_search_ovr,
		R.drawable.btn_top_rated_ovr,R.drawable.btn_most_viewed_places_ovr, R.drawable.btn_recently_updated_ovr,
		R.drawable.btn_tips_ovr, R.drawable.btn_share_ovr, R.drawable.btn_tour_planner_ovr,R.drawable.btn_image_gallery_ovr,
		R.drawable.btn_bout_ovr
	};
	
	/**
	 * Dialog created by showLoading; null until the first call.
	 */
	ProgressDialog 	m_LoadingDialog;
	/**
	 * Set when the share action opens the mail composer, so the next showExitAlert call clears it
	 * instead of asking to quit.
	 */
	boolean isPlaceShare = false;
	
	/**
	 * The panel is a full screen tall. When hidden, its top margin is minus 92% of the height,
	 * which leaves only the toggle button, placed in the last 8%, on screen. With an 800 px tall
	 * screen: hidden margin -736, button top 736 and height 64, so the button shows in the top 64
	 * rows.
	 */
	public void createMenu()
	{
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		// Must come first, because every size below reads m_nScreenWidth and m_nScreenHeight.
		setScreenSize();
		
		RelativeLayout mainLayout = new RelativeLayout(this);
		// The alpha byte is zero, so this background is fully transparent.
		mainLayout.setBackgroundColor(0x0000FFFF);
		
		RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		
		m_pMainRelativeLayout = new RelativeLayout(this);
		m_pMainRelativeLayout.setId(11);
		
		m_pMainRelativeLayout.setBackgroundColor(0x00000000);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(m_nScreenWidth,m_nScreenHeight); 
		
		/*
		 * Menu Button
		 */
		m_pMenuButton = new ImageButton(this);		
		m_pMenuButton.setBackgroundResource(R.drawable.menu_nrml);
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed},
		        getResources().getDrawable(R.drawable.menu_ovr));
		m_pMenuButton.setImageDrawable(states);
		m_pMenuButton.setPadding(0,0,0,0);
		
		mainLayoutParams.leftMargin = 0;
		// showMainView sets m_bIsMenuShow just before switching screens, so a freshly opened
		// screen starts with the menu down at margin 0.
		if(DataStore.m_bIsMenuShow)
		{
			mainLayoutParams.topMargin = 0; 
			DataStore.isMenuShow = true;
			
			if(DataStore.m_bIsMenuShow)
			{
				// Runs hideMenu 100 ms later, playing its slide-up animation. hideMenu clears
				// m_bIsMenuShow, so later screens start hidden unless a menu button sets it again.
				Handler handler = new Handler();
				Runnable r = new Runnable() {
				  public void run() {
				    hideMenu();
				  }
				};
				handler.postDelayed(r, 100);
			}
		}
		else
		{
			// Menu hidden: only the bottom menu button strip stays on screen
			mainLayoutParams.topMargin = (int)-(m_nScreenHeight * 0.92);
			DataStore.isMenuShow = false;
		}

		m_pMenuButton.setId(5);
		m_pMenuButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// isMenuShow holds the current state, which showMenu and hideMenu keep in step, so
				// each press flips the menu.
				if(DataStore.isMenuShow == false)
				{
					showMenu();
				}
				else
				{
					hideMenu();
				}
			}
		});
		
		// Adds the button grid to m_pMainRelativeLayout, filling the top 92% of the panel.
		createMainScrollView();

		RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
																					       (int)(m_nScreenHeight * 0.08));
		buttonRelativeLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Places the toggle button in the bottom 8% of the full-height panel, directly under the
		// grid.
		buttonRelativeLayout.setMargins(0, (int)(m_nScreenHeight * 0.92), 0, 0);
		m_pMenuButton.setLayoutParams(buttonRelativeLayout);
		
		m_pMainRelativeLayout.addView(m_pMenuButton);
		m_pMainRelativeLayout.setLayoutParams(mainLayoutParams);
		mainLayout.addView(m_pMainRelativeLayout);
		
		addContentView(mainLayout, backgroundLayoutParams);
	}
	
	/**
	 * Animates the panel down and sets its top margin to 0, so the whole grid covers the screen.
	 * Only isMenuShow changes; m_bIsMenuShow is left as it is.
	 */
	public void showMenu()
	{
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
		animation.reset();
		m_pMainRelativeLayout.startAnimation(animation);
		DataStore.isMenuShow = true;
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(m_nScreenWidth,m_nScreenHeight);
		rlp.leftMargin = 0;
		rlp.topMargin = 0;
		m_pMainRelativeLayout.setLayoutParams(rlp);
	}
	
	/**
	 * Clears m_bIsMenuShow so the next createMenu starts hidden. It then moves the panel up by 92%
	 * of the screen height, leaving only the toggle strip visible.
	 */
	public void hideMenu()
	{
		DataStore.m_bIsMenuShow = false;
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		animation.reset();
		m_pMainRelativeLayout.startAnimation(animation);
		DataStore.isMenuShow = false;
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(m_nScreenWidth,m_nScreenHeight);
		rlp.leftMargin = 0;
		rlp.topMargin = (int)-(m_nScreenHeight * 0.92);
		m_pMainRelativeLayout.setLayoutParams(rlp);
	}
	
	/**
	 * Builds the 7-row by 2-column grid of the 14 menu buttons inside a scroll view 92% of the
	 * screen tall.
	 */
	private void createMainScrollView()
	{
		ScrollView mainScrollView = new ScrollView(this);
		mainScrollView.setBackgroundColor(Color.RED);
		
		// Turn off over-scrolling where the platform offers it
		try{ 
			// setOverScrollMode is looked up by reflection. On platform versions without it, the
			// exceptions below are ignored and scrolling keeps its default behaviour.
			Method setOverScroll = mainScrollView.getClass().getMethod("setOverScrollMode", int.class); 
			if(setOverScroll != null){  
				setOverScroll.invoke(mainScrollView, View.OVER_SCROLL_NEVER); 
			} 
		}catch(NoSuchMethodException e){  
		}catch(InvocationTargetException e){  
		}catch(IllegalAccessException e){  
		}
		
		
		FrameLayout.LayoutParams mainScrollViewLayoutParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, 
									(int)(m_nScreenHeight * 0.92));
		mainScrollView.setLayoutParams(mainScrollViewLayoutParam);
		
		TableLayout maintableView = new TableLayout(this);
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		maintableView.setLayoutParams(frameLayoutParam);

		maintableView.setStretchAllColumns(true);

		TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, 
																	       LayoutParams.FILL_PARENT, 
																	       1);
		
		int width = (int)(m_nScreenWidth * 0.04f);
		TableLayout.LayoutParams columnSpaceLp = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,width);
		
		// Each cell asks for half the screen width with weight 1, and setStretchAllColumns spreads
		// the two columns evenly.
		TableRow.LayoutParams tableCellLp = new TableRow.LayoutParams(m_nScreenWidth/2, 
																	  LayoutParams.FILL_PARENT, 
																	  1);
		
		RelativeLayout.LayoutParams imageButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int nRowIndex = 0;
		int	nColIndex = 0;
		
		for(nRowIndex = 0; nRowIndex < 7 ; nRowIndex++)
		{
			TableRow tableRow = new TableRow(this);
			
			for(nColIndex = 0; nColIndex < 2; nColIndex++ )
			{
				// For Images 
				int button_Tag = ((nRowIndex * 2) + nColIndex);
				
				RelativeLayout cellLayout = new RelativeLayout(this);
				
				ImageButton btn = new ImageButton(this);
				
				// The pressed state shows the 'over' image as the foreground drawable; other
				// states show nothing there, leaving the normal background image visible.
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] {android.R.attr.state_pressed},
				        getResources().getDrawable(buttonImageOverArray[button_Tag]));
				
				btn.setBackgroundResource(buttonImageNormalArray[button_Tag]);
				btn.setImageDrawable(states);
				btn.setPadding(0,0,0,0);
				btn.setId(button_Tag + KERALA_AT_A_GLANCE_BUTTON_ID );
				
				// Every button gets the same behaviour: dispatch on the view id in showMainView.
				btn.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						showMainView(v);
					}
				});
				
				imageButtonLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
				cellLayout.addView(btn,imageButtonLayout);
				tableRow.addView(cellLayout,tableCellLp);
			}
			maintableView.addView(tableRow,tableRowLp);
		}
		
		mainScrollView.addView(maintableView);
		// Replaces the red background set earlier with the background drawable.
		mainScrollView.setBackgroundResource(R.drawable.background);
		m_pMainRelativeLayout.addView(mainScrollView);
	}
	
	
	
	/**
	 * Before dispatching, it resets the shared flags and sets m_bIsMenuShow so the next screen
	 * opens with the menu down. Most cases open the matching screen, log its name, and finish this
	 * activity. The share case stays here.
	 */
	private void showMainView(View v)
	{
		DataStore.m_bIsFromThumb = false;
		DataStore.m_bIsTourWebView = false;
		isPlaceShare = false;
		DataStore.m_bIsMenuShow = true;
		int viewTag = v.getId();
		Intent intent = new Intent();
		// Together with overridePendingTransition(0, 0) after finish, this switches screens with
		// no transition animation.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		switch (viewTag) 
		{ 	
			case KERALA_AT_A_GLANCE_BUTTON_ID : 
			{
				intent.setClass(this,AtAGlanceActivity.class);
				startActivity(intent);
				showFlurryLog("Kerala At A Glance");
				finish();
				  overridePendingTransition(0, 0);
				break; 
			}
			
			case CATEGORY_BUTTON_ID : 
			{
				intent.setClass(this,CategoryActivity.class);
				startActivity(intent);
				showFlurryLog("Places Of Interest");
				finish();
				 overridePendingTransition(0, 0);
				break; 
			}
			case AROUND_ME_BUTTON_ID 		:
			{	
				intent.setClass(this,AroundMeActivity.class);
				startActivity(intent);
				showFlurryLog("Around Me");
				finish(); 
				overridePendingTransition(0, 0); 
				break;
			}
			case EVENTS_BUTTON_ID			:
			{
				intent.setClass(this,EventsActivity.class);
				startActivity(intent);
				showFlurryLog("Events");
				finish(); 
				  overridePendingTransition(0, 0);
				break; 
			}
			case EMERGENCY_BUTTON_ID		: 
			{
				DataStore.m_bisEmergencyFromPlace = false;
				intent.setClass(this,EmergencyActivity.class);
				startActivity(intent);
				showFlurryLog("Emergency");
				finish(); 
				 overridePendingTransition(0, 0); 
				break; 
			}
			case SEARCH_BUTTON_ID		:
			{
				// Clears the saved search keyword so the search screen opens empty.
				SharedPreferences settings = getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, MODE_PRIVATE); 
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(Constant.ROUTE_MAP_PREF_SEARCH_KEY_WORD,"");
				editor.commit();
				
				intent.setClass(this,SearchActivity.class);
				startActivity(intent);
				showFlurryLog("Search");
				finish();   overridePendingTransition(0, 0);
				break; 
			}
			
			case TOP_RATED_BUTTON_ID		:
			{	
				// Resets the shared top-rated count to 10 before opening the screen; the
				// most-visited case does the same for its count.
				DataStore.maxTopRatedCount = 10;
				intent.setClass(this,TopRatedActivity.class);
				startActivity(intent);
				showFlurryLog("Top Rated Places");
				finish(); 
				 overridePendingTransition(0, 0);
				break; 
			}
			case MOST_VISITED_BUTTON_ID		:
			{
				DataStore.maxMostViewedCount = 10;
				intent.setClass(this,MostViewedActivity.class);
				startActivity(intent);
				showFlurryLog("Most Visited Places");
				finish();  overridePendingTransition(0, 0);
				break; 
			}
			case RECENTLY_ADDED_BUTTON_ID 	:
			{
				intent.setClass(this,RecentlyAddedActivity.class);
				startActivity(intent);
				showFlurryLog("Recently Updated");
				finish();  overridePendingTransition(0, 0);
				break; 
			}
			
			case TRAVEL_TIPS_BUTTON_ID		:
			{
				intent.setClass(this,TravelTipsActivity.class);
				startActivity(intent);
				showFlurryLog("Travel Tips");
				finish();  overridePendingTransition(0, 0);
				break; 
			}
			case SHARE_PLACE_BUTTON_ID		:
			{
				// Sharing needs a network. When connected, it marks isPlaceShare and opens a mail
				// composer without leaving this screen; otherwise it shows the connection alert.
				boolean isInternetConnected = isInternetOn();
				if(isInternetConnected)
				{
					isPlaceShare = true;
					showFlurryLog("Place To Share");
					sendMail("inbox@mailhost.example");
				}
				else
				{
					showAlert("Unable to retrieve data from server, Please check your internet connection and try again...  ");
				}
				
				break; 
			}
			case TOUR_PLANNER_BUTTON_ID		:
			{
				// The tour planner starts from step 1 with no arrival, no destination and an empty
				// stored tour list.
				resetTourPlannerData();
				intent.setClass(this,TourPlanner_Step_1.class);
				startActivity(intent);
				showFlurryLog("Tour Planner");
				finish();   overridePendingTransition(0, 0);
				break; 
			}
			case IMAGE_GALLERY_BUTTON_ID	:
			{
				intent.setClass(this,KeralaAtAGlance.class);
				startActivity(intent);
				showFlurryLog("Image Gallery");
				finish();  overridePendingTransition(0, 0);
				break; 
			}
			case ABOUT_BUTTON_ID			:
			{
				intent.setClass(this,AboutActivity.class);
				startActivity(intent);
				showFlurryLog("About");
				finish();  overridePendingTransition(0, 0);
				break; 
			}
		} 
	}
	
	/**
	 * Logs the screen name and a page view with the analytics agent, but only when a network is
	 * connected.
	 */
	private void showFlurryLog(String viewName)
	{
		if(isInternetOn())
		{
			FlurryAgent.logEvent(viewName);
			FlurryAgent.onPageView();
		}
	}
	
	
	
	/**
	 * Reads the display size in pixels; the width is also published to DataStore.m_nWidth for
	 * other classes.
	 */
	private void setScreenSize()
	{
		Display display = getWindowManager().getDefaultDisplay(); 
		m_nScreenWidth = display.getWidth();
		DataStore.m_nWidth = m_nScreenWidth;
		m_nScreenHeight = display.getHeight();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
	/**
	 * Click handler required by View.OnClickListener. It does nothing here, because the menu
	 * buttons use their own listeners.
	 */
	public void onClick(View v) 
	{
		
	}
	
	/**
	 * Tests the lowest bit, which also works for negatives: -3 is odd because its two's-complement
	 * low bit is 1.
	 */
	public boolean isOdd(int val) 
	{ 
		return (val  & 0x01) != 0; 
	}
	
	/**
	 * The service says "nothing found" with a first entry holding "key"; an empty result says the
	 * same.
	 */
	public boolean isNoDataResult(JSONArray jArray) throws JSONException
	{
		// An empty array returns true without reading index 0. Otherwise getJSONObject(0) throws
		// JSONException if the first entry is not an object.
		return jArray.length() == 0 || jArray.getJSONObject(0).has("key");
	}
	
	/**
	 * True only when an active network exists and reports itself both available and connected.
	 * With no active network, the first check short-circuits to false.
	 */
	public final boolean isInternetOn() 
	{
	    ConnectivityManager conMgr =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    if ( conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) 
	    {
	    	return true;
	    }
	    return false;
	}

	public void registerPushNotfication()
	{
		
	}
	/**
	 * Starts a location request; the fix arrives later through locationResult and is stored in
	 * DataStore.m_pCurrentLocation.
	 */
	public void initLocationManager()
	{
		myLocation.getLocation(this, locationResult);
	}
	
	/**
	 * Stores each delivered fix in the shared DataStore field, where any screen can read it
	 * through getCurrentLocation.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult()
	{
	    @Override
	    public void gotLocation(Location location)
	    {
	    	try
	    	{
				DataStore.m_pCurrentLocation = location;
	    	}
	    	catch (RuntimeException e) 
	    	{
	    		
			}
	    }
	};
	
	/**
	 * Returns the shared fix, or null when none has arrived yet; sendMail checks
	 * isCurrentLocationAvailable before calling this.
	 */
	public Location getCurrentLocation()
	{
		Location loc = null;
		if(DataStore.m_pCurrentLocation != null)
		{
			loc = DataStore.m_pCurrentLocation;
			return loc;
		}
		return loc;
	}
	
	public boolean isCurrentLocationAvailable()
	{
		if(DataStore.m_pCurrentLocation != null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Shows a modal alert that cannot be cancelled, with one OK button. After OK, the message text
	 * picks the follow-up: the out-of-memory text finishes the screen; network, empty-result and
	 * location error texts slide the menu down; the no-facility and no-emergency texts open place
	 * details. Any other message just closes the alert.
	 */
	public void showAlert(final String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setPositiveButton("OK",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if(message == "Running Out Of Memory")
				{
					finish();
				}
				if(message == Constant.NETWORK_ERROR_MSG)
				{
					showMenu();
				}
				else if(message.contains("No data received, unable to get data from server. Please try after sometime. "))
				{
					showMenu();
				}
				else if(message.contains(Constant.NO_FACILITY_FOUND_MSG) || message.contains("No Emergency services found "))
				{
					showPlaceView();
				}
				if(message == Constant.NO_EMERGENCY_FOUND_MSG || message == Constant.NO_AROUND_ME_FOUND_MSG || 
						message == Constant.LOCATION_SERVICE_ERROR_MSG || message == "Unable to retrieve data from server, Please check your internet connection and try again... " || 
								message == Constant.NO_PLACE_FOUND_MSG || 
								message == Constant.NO_CATEGORY_FOUND_MSG ||
								message == Constant.NO_EVENTS_FOUND_MSG)
				{
					showMenu();
				}
		    }});
		AlertDialog alert = builder.create();
		alert.show();
	}
	private void showPlaceOfInterest()
	{
		Intent intent = new Intent();
		intent.setClass(this,CategoryActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Opens place details and finishes this screen.
	 */
	private void showPlaceView()
	{
		Intent intent = new Intent();
		intent.setClass(this,PlaceDetailsActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Yes ends the analytics session and finishes the screen; No just closes the dialog. When
	 * isPlaceShare is set, this call only clears the flag and shows nothing.
	 */
	public void showExitAlert()
	{
		if(isPlaceShare==false)
		{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to quit?").setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								FlurryAgent.onEndSession(getApplicationContext());
								finish();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		}
		else
			isPlaceShare = false;
	}
	/**
	 * Shows an indeterminate loading dialog, unless one is already showing. The dialog can be
	 * cancelled; cancelling dismisses it and calls loadingBack.
	 */
	public void showLoading()
	{
		if(isLoading() == false)
		{
			m_LoadingDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true,true,
		             new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							m_LoadingDialog.dismiss();
							loadingBack();
						}
					});
		}
		
		
	}
	/**
	 * Runs when the user cancels the loading dialog; it is empty here and public, so a subclass
	 * can override it.
	 */
	public void loadingBack()
	{
		
	}
	/**
	 * Does nothing if showLoading has never been called.
	 */
	public void hideLoading()
	{	
		if(m_LoadingDialog != null)
		{
			m_LoadingDialog.dismiss();
		}
	}
	
	public boolean isLoading()
	{
		if(m_LoadingDialog != null)
		{
			return m_LoadingDialog.isShowing();
		}
		return false;
	}
	
	@Override
	protected void onDestroy() 
	{
		// A screen that is gone gives back the cache callbacks it still holds.
		if(ImageCache.callback == this)
			ImageCache.callback = null;
		if(WebCache.callback == this)
			WebCache.callback = null;
		super.onDestroy();
	}

	/**
	 * Device id from the platform telephony service.
	 */
	public String getTelephonyDeviceId()
	{
		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		String deviceId = mTelephonyMgr.getDeviceId();
		return deviceId;
	}

	/**
	 * Opens search and finishes this screen. Unlike the menu's search button, it does not clear
	 * the saved keyword.
	 */
	public void onSearchButtonClicked()
	{
		Intent intent = new Intent();
		intent.setClass(this,SearchActivity.class);
		startActivity(intent);
		finish();
	}
	
	 /**
	 * Sending mail to specific recepient along with the current location
	 * of the device
	 * 
	 * @param mail_Id Mail ID of the recepient
	 */
	private void sendMail(String mail_Id)
	{
		// Builds a plain-text send intent with the single given recipient and a fixed subject. The
		// body with latitude and longitude is added only when a fix is known.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		String[] mail = {mail_Id};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,mail);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I have a place to share ");
		if(isCurrentLocationAvailable())
		{
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"Sending mail From \nLatitude : "+String.valueOf(getCurrentLocation().getLatitude())+" \nLongitude: "+String.valueOf(getCurrentLocation().getLongitude()));
		}
		PackageManager pm = getPackageManager();
		// If an activity's class name contains the matched text, the intent is pinned to that
		// activity. With several matches the last one wins; with none, the system picks the
		// handler.
		List<ResolveInfo> activityList = pm.queryIntentActivities(emailIntent, 0);
		for(int i=0;i<activityList.size();i++)
		{
			ResolveInfo app = activityList.get(i);
			if(app.activityInfo.name.contains("ComposeActivityGmail"))
			{
				emailIntent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
			}
		}
		startActivity(emailIntent);
	}
	private void resetTourPlannerData()
	{
		// The shared tour list must already exist, since clear is called on it.
		DataStore.selectedArrivalId = 0;
		DataStore.selectedDestId	= 0;
		DataStore.m_pTourList.clear();
	}
	public void showToast(final String message)
	{
		m_pToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		m_pToast.show();
	}
	public void hideToast()
	{
		if(m_pToast != null)
			m_pToast.cancel();
	}
	/**
	 * Loads the web cache, tour store and saved snapshot from storage. It then copies the current
	 * DataStore fields into a DataDetail and writes it through SaveData. Each load or save failure
	 * is printed and skipped, so a failed load still leads to a save.
	 */
	public void saveDataValue()
	{
		try 
		{
			WebCache.loadDownloadedWebData(BaseActivity.this);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			TourStore.loadStoredTours(this);
		} 
		catch (IOException e1) {
			e1.printStackTrace();
		}
		catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		try 
		{
			SaveData.loadStoredDataStore(this);
		} 
		catch (IOException e1) {
			e1.printStackTrace();
		}
		catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// Field-by-field snapshot. A new DataStore field is only persisted if it is added here and
		// also read back in loadDataValue under its "Data_" key.
		DataDetail newData = new DataDetail();
		newData.m_nEvents_Deails_Tag = DataStore.m_nEvents_Deails_Tag;
		newData.m_nGallery_Tag = DataStore.m_nGallery_Tag;
		newData.m_nNotes_Deails_Tag = DataStore.m_nNotes_Deails_Tag;
		newData.m_nRoute_Deails_Tag = DataStore.m_nRoute_Deails_Tag;
		newData.m_nSelectedFacilityId = DataStore.m_nSelectedFacilityId;
		newData.m_nSelectedFacilityName = DataStore.m_nSelectedFacilityName;
		newData.m_nSelectedNotesDetailsName = DataStore.m_nSelectedNotesDetailsName;
		newData.m_nSelectedPlaceName = DataStore.m_nSelectedPlaceName;
		newData.m_nSelectedTourPlaceEditIndex = DataStore.m_nSelectedTourPlaceEditIndex;
		newData.m_nSelectedTourPlaceId = DataStore.m_nSelectedTourPlaceId;
		newData.m_nTourPlannerStep2From = DataStore.m_nTourPlannerStep2From;
		newData.m_pGalleryImageTitleList = DataStore.m_pGalleryImageTitleList;
		newData.m_pGalleryImageUrlList = DataStore.m_pGalleryImageUrlList;
		newData.m_pGalleryUrlVideoList = DataStore.m_pGalleryUrlVideoList;
		newData.m_pGalleryVideoList = DataStore.m_pGalleryVideoList;
		newData.m_pPlaceLatitude = DataStore.m_pPlaceLatitude;
		newData.m_pPlaceLongitude = DataStore.m_pPlaceLongitude;
		newData.m_pTourDetailsInput = DataStore.m_pTourDetailsInput;
		newData.m_pTourList = DataStore.m_pTourList;
		newData.m_pTourWebViewLink = DataStore.m_pTourWebViewLink;
		newData.m_SelectedSaveTourId = DataStore.m_SelectedSaveTourId;
		newData.m_SelectedUrl = DataStore.m_SelectedUrl;
		newData.maxCategoryCount = DataStore.maxCategoryCount;
		newData.maxFacilityByIdCount = DataStore.maxFacilityByIdCount;
		newData.maxFaciltyCount = DataStore.maxFaciltyCount;
		newData.maxMostViewedCount = DataStore.maxMostViewedCount;
		newData.maxTopRatedCount = DataStore.maxTopRatedCount;
		newData.NotesDetails = DataStore.NotesDetails;
		newData.selectedArrivalId = DataStore.selectedArrivalId;
		newData.selectedDestId = DataStore.selectedDestId;
		newData.selectedEmergencyId = DataStore.selectedEmergencyId;
		newData.selectedEmergencyName = DataStore.selectedEmergencyName;
		newData.selectedEmergencyServiceId = DataStore.selectedEmergencyServiceId;
		newData.selectedeventId = DataStore.selectedeventId;
		newData.selectedEventName = DataStore.selectedEventName;
		newData.selectedFacilityName = DataStore.selectedFacilityName;
		newData.selectedFacilityServiceId = DataStore.selectedFacilityServiceId;
		newData.selectedPreferenceIdList = DataStore.selectedPreferenceIdList;
		
		try 
		{
			SaveData.saveDataStore(newData);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Mirror of saveDataValue: it loads the caches, starts location updates, loads the saved
	 * snapshot and writes its values back into DataStore. Nothing is restored when SaveData
	 * returns no data.
	 */
	public void loadDataValue()
	{
		try 
		{
			WebCache.loadDownloadedWebData(BaseActivity.this);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			TourStore.loadStoredTours(this);
		} 
		catch (IOException e1) {
			e1.printStackTrace();
		}
		catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		initLocationManager();
		
		try 
		{
			SaveData.loadStoredDataStore(this);
		} 
		catch (IOException e1) {
			e1.printStackTrace();
		}
		catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		HashMap<String,HashMap<String,Object>> pData = SaveData.getDataStoreValue();
		if(pData != null)
		{
			// The snapshot sits under the "FILE_NAME" entry. Every key read below must be present,
			// since a missing entry throws NullPointerException on toString, and the numeric
			// entries must parse as integers.
			HashMap<String,Object>  pDataStore = pData.get("FILE_NAME");
			
			DataStore.m_nEvents_Deails_Tag = Integer.parseInt(pDataStore.get("Data_m_nEvents_Deails_Tag").toString());
			DataStore.m_nGallery_Tag = Integer.parseInt(pDataStore.get("Data_m_nGallery_Tag").toString());
			DataStore.m_nNotes_Deails_Tag = Integer.parseInt(pDataStore.get("Data_m_nNotes_Deails_Tag").toString());
			DataStore.m_nRoute_Deails_Tag = Integer.parseInt(pDataStore.get("Data_m_nRoute_Deails_Tag").toString());
			DataStore.m_nSelectedFacilityId = Integer.parseInt(pDataStore.get("Data_m_nSelectedFacilityId").toString());
			DataStore.m_nSelectedTourPlaceEditIndex = Integer.parseInt(pDataStore.get("Data_m_nSelectedTourPlaceEditIndex").toString());
			DataStore.m_nSelectedTourPlaceId = Integer.parseInt(pDataStore.get("Data_m_nSelectedTourPlaceId").toString());
			DataStore.m_nTourPlannerStep2From = Integer.parseInt(pDataStore.get("Data_m_nTourPlannerStep2From").toString());
			DataStore.m_nEvents_Deails_Tag = Integer.parseInt(pDataStore.get("Data_m_nEvents_Deails_Tag").toString());
			
			DataStore.maxCategoryCount = Integer.parseInt(pDataStore.get("Data_maxCategoryCount").toString());
			DataStore.maxFacilityByIdCount = Integer.parseInt(pDataStore.get("Data_maxFacilityByIdCount").toString());
			DataStore.maxFaciltyCount = Integer.parseInt(pDataStore.get("Data_maxFaciltyCount").toString());
			DataStore.maxMostViewedCount = Integer.parseInt(pDataStore.get("Data_maxMostViewedCount").toString());
			DataStore.maxTopRatedCount = Integer.parseInt(pDataStore.get("Data_maxTopRatedCount").toString());
			
			DataStore.selectedArrivalId = Integer.parseInt(pDataStore.get("Data_selectedArrivalId").toString());
			DataStore.selectedDestId = Integer.parseInt(pDataStore.get("Data_selectedDestId").toString());
			DataStore.selectedEmergencyId = Integer.parseInt(pDataStore.get("Data_selectedEmergencyId").toString());
			DataStore.selectedEmergencyServiceId = Integer.parseInt(pDataStore.get("Data_selectedEmergencyServiceId").toString());
			DataStore.selectedeventId = Integer.parseInt(pDataStore.get("Data_selectedeventId").toString());
			DataStore.selectedFacilityServiceId = Integer.parseInt(pDataStore.get("Data_selectedFacilityServiceId").toString());
			
			DataStore.m_nSelectedFacilityName = pDataStore.get("Data_m_nSelectedFacilityName").toString();
			DataStore.m_nSelectedNotesDetailsName = pDataStore.get("Data_m_nSelectedNotesDetailsName").toString();
			DataStore.m_nSelectedPlaceName = pDataStore.get("Data_m_nSelectedPlaceName").toString();
			// List and map entries are cast unchecked and assigned as stored; string entries go
			// through toString.
			DataStore.m_pGalleryImageTitleList = (ArrayList<String>) pDataStore.get("Data_m_pGalleryImageTitleList");
			DataStore.m_pGalleryImageUrlList = (ArrayList<String>) pDataStore.get("Data_m_pGalleryImageUrlList");
			DataStore.m_pGalleryUrlVideoList = (ArrayList<String>) pDataStore.get("Data_m_pGalleryUrlVideoList");
			DataStore.m_pGalleryVideoList = (ArrayList<String>) pDataStore.get("Data_m_pGalleryVideoList");
			DataStore.m_pPlaceLatitude = pDataStore.get("Data_m_pPlaceLatitude").toString();
			DataStore.m_pPlaceLongitude = pDataStore.get("Data_m_pPlaceLongitude").toString();
			DataStore.m_pTourDetailsInput = (HashMap<String, ArrayList<HashMap<String, Object>>>) pDataStore.get("Data_m_pTourDetailsInput");
			DataStore.m_pTourList = (ArrayList<HashMap<String, Object>>) pDataStore.get("Data_m_pTourList");
			DataStore.m_pTourWebViewLink = pDataStore.get("Data_m_pTourWebViewLink").toString();
			DataStore.m_SelectedSaveTourId = pDataStore.get("Data_m_SelectedSaveTourId").toString();
			DataStore.m_SelectedUrl = pDataStore.get("Data_m_SelectedUrl").toString();
			DataStore.NotesDetails = pDataStore.get("Data_NotesDetails").toString();
			DataStore.selectedEmergencyName = pDataStore.get("Data_selectedEmergencyName").toString();
			DataStore.selectedEventName = pDataStore.get("Data_selectedEventName").toString();
			DataStore.selectedFacilityName = pDataStore.get("Data_selectedFacilityName").toString();
			DataStore.selectedPreferenceIdList = (ArrayList<Integer>) pDataStore.get("Data_selectedPreferenceIdList");
			
		}
		
	}
	
}
