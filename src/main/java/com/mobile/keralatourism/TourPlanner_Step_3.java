/*
 * Shows the tour planner's list of places fetched through WebCache, and opens the details screen
 * for the place tapped. onCreate calls getTourPlannerPlace, which sets this activity as WebCache's
 * static callback, asks for the result and builds the list when the answer carries error 0. If no
 * result is ready yet, onDownloadComplete reruns the same request for the matching key. Each row
 * carries its place id, which showView stores in DataStore before starting
 * TourPlannerPlaceDetails, and the back key returns to TourPlanner_Step_2.
 */
package com.mobile.keralatourism;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltelix.mobile.utils.WebCache;
import com.caltelix.mobile.utils.WebCacheInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebCacheInterface so it can be stored as WebCache.callback and receive
 * onDownloadComplete.
 */
public class TourPlanner_Step_3  extends BaseActivity implements WebCacheInterface {
	
	RelativeLayout bgLayout;
	/**
	 * Set only when onCreate finds no connection. It lets a null result raise the retrieval alert
	 * once, after which getTourPlannerPlace clears it.
	 */
	public boolean m_bIsOfflineMode = false;
	/**
	 * Holds the key of the last request; onDownloadComplete reloads only when it is handed this
	 * key.
	 */
	public String WebApiString = ""; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_me);
		
		super.createMenu(); 
		// Restores saved values before the request runs; onPause saves them again.
		loadDataValue();
		// Offline, no loading indicator is shown, but the request below still runs, so a result
		// WebCache returns while offline still fills the list.
		if(isInternetOn() == false)
			m_bIsOfflineMode = true;
		else
		{
			showLoading();
		}
		// The request's checked exceptions are only printed; on failure the screen stays without a
		// list.
		try {
			getTourPlannerPlace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause (){
		// Saves values before the superclass pause, pairing with loadDataValue in onCreate.
		saveDataValue();
		super.onPause();
	}
 
	private void getTourPlannerPlace() throws ParseException, JSONException, IOException
	{
		// WebCache.callback is a single static slot, so each call replaces whichever listener was
		// set before.
		WebCache.callback = this;
		WebApiString = WebCache.GET_TOUR_PLANNER_PLACES + "_getPlannerPlaces";
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);
		// There are three outcomes. A result hides the indicator and builds the list when "error"
		// is 0, and any other value leaves the screen empty. A null result while offline alerts
		// once. A null result while online does nothing, so the list appears only if
		// onDownloadComplete reruns this method.
		if(resultObj!=null)
		{
			hideLoading(); 
			if (resultObj.getInt("error")==0){
				createSearchResulListView(resultObj);
			}	
		}
		else if(null==resultObj && m_bIsOfflineMode){
			m_bIsOfflineMode = false;
			showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");
		}	
	}
	
	
	
	private void createSearchResulListView(JSONObject resultObj) throws JSONException
	{	
		// topBar is 8% of screen height, so 80 px on a 1000 px screen. The title sits at half of
		// it (40 px), and the table is pushed down by all of it.
		int topBar = (int)(m_nScreenHeight*0.08);
		bgLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(
			    			android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
							android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		bgLayout.setLayoutParams(bgLayoutParam);
		
		RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		TextView txtTourPlanTitle = new TextView(this);
		txtTourPlanTitle.setText("TOUR PLAN");
		txtTourPlanTitle.setTextSize(17.0f);
		buttonRelativeLayout.topMargin = (int) (topBar*0.5);
		buttonRelativeLayout.leftMargin = 10;
		
		
		txtTourPlanTitle.setLayoutParams(buttonRelativeLayout);
		txtTourPlanTitle.setTextColor(getResources().getColor(R.color.TitleColor));
		
		txtTourPlanTitle.setShadowLayer(2.0f, 0, 0, getResources().getColor(R.color.TitleShadowColor));
		txtTourPlanTitle.setPadding(0, 0, 0, 0);
		txtTourPlanTitle.setGravity(Gravity.LEFT);
		bgLayout.addView(txtTourPlanTitle);
		
		JSONArray jArray = resultObj.getJSONArray("result");
		
		// An empty "result" array makes getJSONObject(0) throw JSONException, which reaches the
		// caller's catch. A first entry holding "key" means no places: the alert shows, and
		// bgLayout, title included, is never attached.
		JSONObject jsonObj = jArray.getJSONObject(0);
		if(jsonObj.has("key"))
		{
			showAlert(Constant.NO_AROUND_ME_FOUND_MSG);
			return;
		}
		
		TableLayout maintableView;
		maintableView = new TableLayout(this);
		// Creating Main ScrollView
		ScrollView mainScrollView = new ScrollView(this);
		try {
			// setOverScrollMode is looked up by reflection, so a platform without it only skips
			// the call.
			Method method = mainScrollView.getClass()
				.getMethod("setOverScrollMode", int.class);
			if (method != null) {
				method.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
			}
		} catch(NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
		// Do nothing
		}
		
		
		
		// Each pass reapplies the same scroll view and table settings, then appends one row and
		// one thin spacer to the table.
		for (int nIndex = 0; nIndex < jArray.length(); nIndex++)
		{
			JSONObject objJson = jArray.getJSONObject(nIndex);
			if (objJson == null)
				continue;
			
			RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(
		    			android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)(m_nScreenHeight*0.92));
			
			// topMargin is the 8% left above the scroll view. On a 1000 px screen the view is 920 px
			// tall and topMargin is 80, so its top margin is 85.
			int topMargin = m_nScreenHeight - (int)(m_nScreenHeight*0.92);
			
			mainScrollViewParam.topMargin = topMargin + Constant.TOP_MARGIN_VALUE;
			
			
			mainScrollViewParam.leftMargin = 5;
			mainScrollViewParam.rightMargin = 5;
			mainScrollView.setLayoutParams(mainScrollViewParam);
			mainScrollView.setBackgroundColor(0x584C41);
			
			TableLayout.LayoutParams frameLayoutParam = new TableLayout.LayoutParams(
	    			android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
	    			android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    	
	    	
	    	frameLayoutParam.topMargin = topBar;
	    	
	    	maintableView.setLayoutParams(frameLayoutParam);
	    	maintableView.setStretchAllColumns(true);

			RelativeLayout.LayoutParams tableRowLp = new RelativeLayout.LayoutParams
					(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams
					(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			// Title and category share topMargin and are both centered vertically in the row's
			// layout.
			titleLayoutParams.topMargin = topMargin;
			titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			RelativeLayout.LayoutParams categoryLayoutParams = new RelativeLayout.LayoutParams
					(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			categoryLayoutParams.topMargin = topMargin;
			categoryLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			RelativeLayout rlout = new RelativeLayout(this);
			
			final TableRow tableRow = new TableRow(this);
			tableRow.setLayoutParams(tableRowLp);

			TextView txtViewTitle = new TextView(this);
			TextView txtViewCategory = new TextView(this);
			
			// A missing field in any entry throws JSONException out of this method, so no row is
			// shown, because the table is attached only after the loop.
			int category_id = objJson.getInt("categoryid");
			
			txtViewTitle.setText(objJson.getString("name"));
			// Caps the name at 60% of the screen width, leaving the rest for the right-aligned
			// category.
			txtViewTitle.setMaxWidth((int)(m_nScreenWidth * 0.6));
			
			txtViewTitle.setId(objJson.getInt("id"));
			txtViewTitle.setTextSize(15.0f);
			
			// Example: "Backwaters and Beaches" (22 characters) becomes "Backwaters and ...   ".
			// Both branches append three spaces as padding before the row's right edge.
			String categoryName = objJson.getString("category");
			// Category names over 15 characters are cut to 15 and given an ellipsis.
			if(categoryName.length()>15)
				categoryName = categoryName.substring(0, 15)+"...   ";
			else 
				categoryName = categoryName+ "   ";
			
			txtViewCategory.setText(categoryName);
			txtViewCategory.setTextColor(Color.GRAY);

			// Places whose category id is in DataStore.selectedPreferenceIdList get both texts in
			// the highlight colour instead of the default and grey.
			if (DataStore.selectedPreferenceIdList.contains(category_id)){
				txtViewTitle.setTextColor(0xFF8AC301);
				txtViewCategory.setTextColor(0xFF8AC301);
			}

			rlout.addView(txtViewTitle,titleLayoutParams);

			// Only the category gets ALIGN_PARENT_RIGHT, which puts it at the row's right edge
			// while the title stays at the left.
			categoryLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlout.addView(txtViewCategory,categoryLayoutParams);

			tableRow.addView(rlout);
			// The click listener reads this id back and passes it to showView as the place id.
			tableRow.setId(objJson.getInt("id"));
			tableRow.setBackgroundResource(R.drawable.cell);
			
			tableRow.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) {
					int index = tableRow.getId();
					showView(index);
				}
			});
			
			maintableView.addView(tableRow);
			
			// A TextView capped at 3 px tall separates consecutive rows.
			TextView objTextView = new TextView(this);
			objTextView.setMaxHeight(3);
			maintableView.addView(objTextView);
		}
		
		mainScrollView.addView(maintableView);
		bgLayout.addView(mainScrollView);
		// The finished list is attached only here, to Around_layout from the around_me layout set
		// in onCreate.
		LinearLayout rl = (LinearLayout) findViewById(R.id.Around_layout);
		rl.addView(bgLayout);		 
	}//createSearchResulListView
	
	private void showView(int index)
	{
		// Opens the details screen in view mode for the chosen place. finish() then closes this
		// list, so it is not kept beneath the details screen.
		DataStore.isTourPlaceDetaisInEditmode = false;
		DataStore.m_nSelectedTourPlaceId = index;
		Intent intent = new Intent();
		intent.setClass(this, TourPlannerPlaceDetails.class);
		startActivity(intent);
		finish();
	}
	
	//////////////WebCB//////////////
	public void onDownloadComplete(String webAPI){
		// Only the key stored by getTourPlannerPlace triggers a reload; other completions are
		// ignored.
		if(webAPI==WebApiString){
			try {
				getTourPlannerPlace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	//////////////WebCB//////////////
	
	public void onConfigurationChanged(Configuration newConfig) {
		 // Only defers to the superclass; the built list is not rebuilt here.
		 super.onConfigurationChanged(newConfig);
	
	}
	
	/**
	 * Returns true for every key, unlisted ones included, so each key-up ends here. The menu key
	 * toggles according to DataStore.isMenuShow.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!DataStore.isMenuShow) {
				super.showMenu();
			} else {
				super.hideMenu();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadingBack();
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			onSearchButtonClicked();
		} 
		return true;
	} 

	@Override
	protected void onDestroy() {
		// Any exception from hideToast is swallowed, so super.onDestroy still runs.
		try {
			hideToast();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	public void loadingBack() {
		hideToast();
		
		// With the menu open, back asks to exit. Otherwise it returns to step 2 without animation
		// and finishes this screen.
		if (DataStore.isMenuShow) {
			showExitAlert();			
		}
		else
		{ 	
			// The code tells TourPlanner_Step_2 where it was reached from.
			DataStore.m_nTourPlannerStep2From = Constant.TOUR_PLANNER_STEP2_FROM_STEP_3;
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setClass(this, TourPlanner_Step_2.class);
			startActivity(intent);
			finish();
		}
		
	}
		
}//End Of Class
