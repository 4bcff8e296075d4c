/*
 * Lists places near the device's current location, fetched through WebCache, as tappable rows
 * showing name and distance. onCreate flags offline mode or shows loading, then requests nearest
 * places only when a current location is available. The request key is built from the coordinates
 * and a radius. A null result either alerts once when offline or leaves this activity, set as
 * WebCache.callback, to repeat the lookup from onDownloadComplete. A tapped row stores the place
 * id and an origin tag in shared preferences, then opens PlaceDetailsActivity and finishes this
 * one.
 */
package com.mobile.keralatourism;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AroundMeActivity extends BaseActivity implements WebCacheInterface {

	/**
	 * Root of the built list, created on each successful result and appended to Around_layout.
	 */
	RelativeLayout bgLayout;
	
	/**
	 * Set when onCreate finds no connection. It is cleared by the first null result, so the
	 * no-connection alert shows at most once.
	 */
	public boolean m_bIsOfflineMode=false;
	/**
	 * Key of the current request, checked in onDownloadComplete to decide whether a finished
	 * download should reload this screen.
	 */
	public String WebApiString="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_me);
		super.createMenu();
		loadDataValue();
		
		initLocationManager();
		
		if(!isInternetOn()){
    		m_bIsOfflineMode=true;
    	}
    	else{
    		showLoading();	
    	}
		
		try {
			if(isCurrentLocationAvailable()){
			
				getNearestPlace();
			} else{
				// Loading was shown above when online, so it is hidden before the location error
				// alert.
				hideLoading();
				showAlert(Constant.LOCATION_SERVICE_ERROR_MSG);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			// Without this, a malformed response would leave the loading indicator showing.
			hideLoading();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPause() {
	    
	    saveDataValue();
	    super.onPause();
	}
	
	private void getNearestPlace() throws ParseException, JSONException, IOException{
	    
		 // Each coordinate enters the key as Double.toString text after an underscore; e.g. 9.93
		 // and 76.26 give AROUND_ME + "_getNearestPlaces_9.93_76.26_" followed by the radius.
		 String currentLatitude=Double.toString(getCurrentLocation().getLatitude());
		 String currentLatitudeString="_"+currentLatitude;
		 String currentLongitude=Double.toString(getCurrentLocation().getLongitude());
		 String currentLongitudeString="_"+currentLongitude;
		 
		 WebCache.callback=this;
   		 WebApiString=WebCache.AROUND_ME+"_getNearestPlaces"+currentLatitudeString+currentLongitudeString+"_"+Constant.DISTANCE_CIRCLE;
		 JSONObject resultObj=WebCache.getWebDataForAPI(WebApiString,1);
     	
     	// On a null result the online case keeps showing loading and waits for onDownloadComplete
     	// to retry, while the offline case alerts once.
     	if(resultObj!=null){
     		hideLoading();
     		
     		// A nonzero error code hides loading but builds nothing and shows no message.
     		if(resultObj.getInt("error")==0){
     			
     			createSearchResulListView(resultObj);
     		}
     	}
     	else{
     		
     		if(m_bIsOfflineMode){
     			m_bIsOfflineMode=false;
     			showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");
			}	
     	}
	}
	private void createSearchResulListView(JSONObject resultObj) throws JSONException{
		
		// The top bar is 8% of screen height; e.g. 800 px gives 64, so the title sits 32 px down.
		int topBar = (int)(m_nScreenHeight * 0.08);
		bgLayout=new RelativeLayout(this);
		RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		bgLayout.setLayoutParams(bgLayoutParam);
		
		
		RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
				.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		TextView txtAroundMeTitle =new TextView(this);
		txtAroundMeTitle.setText("AROUND ME");
		txtAroundMeTitle.setTextSize(17);
		buttonRelativeLayout.topMargin= (int)(topBar*.5);
		buttonRelativeLayout.leftMargin = 10;
		txtAroundMeTitle.setLayoutParams(buttonRelativeLayout);
		txtAroundMeTitle.setTextColor(getResources().getColor(R.color.TitleColor));
		txtAroundMeTitle.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));
		txtAroundMeTitle.setPadding(0, 0, 0, 0);
		txtAroundMeTitle.setGravity(3);
		
		bgLayout.addView(txtAroundMeTitle);	
		JSONArray jArray = resultObj.getJSONArray("result");
	    
	     // Only the first element is checked: if it has a key field, the result counts as no
	     // places and an alert replaces the list. An empty array makes getJSONObject(0) throw
	     // JSONException, which reaches the caller.
	     if(!(jArray.getJSONObject(0).has("key"))){
	    	 
	    	 TableLayout maintableView =new TableLayout(this);
	    	 ScrollView mainScrollView=new ScrollView(this);
			 
	    	 int nIndex = 0;

			 for(nIndex = 0; nIndex < jArray.length(); nIndex++){
				 JSONObject objJson = jArray.getJSONObject(nIndex);
				 if(objJson != null){
					 
					 // The scroll view takes 92% of the height and is pushed down by the remaining
					 // band plus TOP_MARGIN_VALUE; e.g. 800 px gives height 736 and a margin of 64
					 // plus that constant.
					 RelativeLayout.LayoutParams  mainScrollViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(m_nScreenHeight*0.92));
					 int topMargin = (m_nScreenHeight-(int)(m_nScreenHeight*0.92));
					 mainScrollViewParam.topMargin = topMargin+Constant.TOP_MARGIN_VALUE; 
					 mainScrollViewParam.leftMargin =5; 
					 mainScrollViewParam.rightMargin =5; 
					 mainScrollView.setLayoutParams(mainScrollViewParam);
					 mainScrollView.setBackgroundColor(0x584C41);
					 
					 try {
						 // Reflection calls setOverScrollMode only where the platform has it; when
						 // the lookup fails, the default over-scroll behaviour stays.
						 Method method = mainScrollView.getClass().getMethod("setOverScrollMode", int.class);
						 if (method != null) {
							 method.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
						 }
					 } catch (NoSuchMethodException e) {
						 // most likely method did not exist
					 } catch (InvocationTargetException e) {
					 } catch (IllegalAccessException e) {
					 }
			    	 	
					 final TableLayout.LayoutParams frameLayoutParam = new TableLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
								.MATCH_PARENT);
					 // The table starts one top-bar height below the top of the scroll view.
					 frameLayoutParam.topMargin = topBar;
					 maintableView.setLayoutParams(frameLayoutParam);
					 maintableView.setStretchAllColumns(true);
					 
					 /** Relative Layout Params for Complete View */
					 final RelativeLayout.LayoutParams tableRowLp = 
		            		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
		                    .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					 
					 /** Relative Layout Params for title */
					 RelativeLayout.LayoutParams titleLayoutParams = 
							 new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					 // Both labels are centered vertically with the same top margin; the distance
					 // is then pinned to the right edge opposite the title.
					 titleLayoutParams.topMargin = topMargin;
					 titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					 
					 /** Relative Layout Params for distance */
					 RelativeLayout.LayoutParams distanceLayoutParams = 
							 new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					 distanceLayoutParams.topMargin = topMargin;
					 distanceLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					 
					 RelativeLayout rlout = new RelativeLayout(this);
					 final TableRow tableRow = new TableRow(this);
					 tableRow.setLayoutParams(tableRowLp);
					 final TextView txtViewTitle =new TextView(this);
					 final TextView txtViewDistance =new TextView(this);
					 txtViewTitle.setText(objJson.getString("name"));
					 // The title is capped at 60% of screen width, leaving room for the
					 // right-aligned distance.
					 txtViewTitle.setMaxWidth((int)(m_nScreenWidth * 0.6));
					 txtViewTitle.setId(objJson.getInt("id"));
					 txtViewTitle.setTextSize(15);
					 double DistanceValue=Double.parseDouble(objJson.getString("distance"));
					 // Rounds to at most two decimals using Locale.US symbols, so the dot
					 // separator parses back; e.g. "3.14159" gives 3.14, and 2.50 shows as 2.5
					 // because # drops trailing zeros.
					 double roundedDistanceValue=Double.parseDouble(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(DistanceValue));
					 txtViewDistance.setText(roundedDistanceValue+" km      ");
					 txtViewDistance.setTextColor(Color.GRAY);
					 rlout.addView(txtViewTitle,titleLayoutParams);
                     distanceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                     rlout.addView(txtViewDistance,distanceLayoutParams);
					 tableRow.addView(rlout); 
					 // The row id is the place id, which the click listener reads back and passes
					 // to showView.
					 tableRow.setId(objJson.getInt("id"));
					 tableRow.setBackgroundResource(R.drawable.cell);
					 tableRow.setOnClickListener(new View.OnClickListener() {

						 @Override
						 public void onClick(View v) {
							 int index = tableRow.getId();
							 showView(index);
						 }
					 });
					 maintableView.addView(tableRow);
					 // An empty TextView at most 3 px high follows each row as a separator.
					 TextView objTextView = new TextView(this);
					 objTextView.setMaxHeight(3);
					 maintableView.addView(objTextView);					 
				 }
			 }
			 // The table and scroll view are attached only after the loop, so every row is in
			 // place before the root is added to Around_layout.
			 mainScrollView.addView(maintableView);
			 bgLayout.addView(mainScrollView);
			 LinearLayout rl = (LinearLayout)findViewById(R.id.Around_layout);
			 rl.addView(bgLayout);
	     }
	     else{
			showAlert(Constant.NO_AROUND_ME_FOUND_MSG);
	     }		
	}
	
	private void showView(int index){
		
		// Place id and origin tag are written with commit, which finishes before the details
		// activity is started.
		SharedPreferences settings = getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Constant.ROUTE_MAP_PREF_PLACE_ID, index);
		editor.putInt(Constant.ROUTE_MAP_PREF_PLACE_TAG, Constant.PLACE_DETAILS_FROM_AROUND_ME);
		editor.commit();
		
		Intent intent = new Intent();
		intent.setClass(AroundMeActivity.this, PlaceDetailsActivity.class);
        startActivity(intent);
        // This activity ends once the details screen is launched.
        finish();
		
	}
	
	@Override
	public void onDownloadComplete(String webAPI){
		
		// Downloads for other keys are ignored; a match runs getNearestPlace again with the
		// current location.
		if(webAPI == WebApiString){
			try {
				getNearestPlace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

	    // Menu toggles the shared menu by DataStore.isMenuShow; every key-up is consumed.
	    if ( keyCode == KeyEvent.KEYCODE_MENU ) {
	        if (DataStore.isMenuShow == false) {
	            super.showMenu();
	        } 
	        else
	        {
	        	
	        	super.hideMenu();
	        }
	    }
	    else if ( keyCode == KeyEvent.KEYCODE_BACK ) {
	        loadingBack();
	    }
	    else if ( keyCode == KeyEvent.KEYCODE_SEARCH ) {
	        onSearchButtonClicked();
	    }
	    return true;
	}
	
	@Override
	public void loadingBack() {
	    // With the menu open, back asks to exit; otherwise it opens the menu first. Loading is
	    // hidden either way.
	    if (DataStore.isMenuShow) {
	        showExitAlert();
	    } 
	    else {
	        super.showMenu();
	    }
	    if (isLoading()) {
	        super.hideLoading();
	    }
	}
	
}
