/*
 * Shows one note's title and text on a scrolling screen, sized from the screen dimensions held by
 * the base activity, and returns to the details screen that opened it. onCreate builds the menu,
 * restores saved values, registers itself as the image cache callback, records whether the device
 * is offline, then builds the views from DataStore values. When the web cache reports a download
 * whose key matches WebApiString, getPlaceDetailByPlaceId reads the saved place id and fetches
 * that place's cached data. onKeyUp routes the Back, Menu and Search keys.
 */
package com.mobile.keralatourism;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltelix.mobile.ImageCache;
import com.caltelix.mobile.ImageCacheInterface;
import com.caltelix.mobile.utils.WebCache;
import com.caltelix.mobile.utils.WebCacheInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotesDetailsActivity extends BaseActivity implements WebCacheInterface, ImageCacheInterface, DialogInterface.OnClickListener {

	/**
	 * Key built in getPlaceDetailByPlaceId from the service name, place id and device id, and
	 * later matched against keys passed to onDownloadComplete.
	 */
	public String WebApiString ="";
	/**
	 * Set once in onCreate when there is no connection, and cleared after the first network error
	 * alert so that alert is shown only once.
	 */
	public boolean m_bIsOfflineMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_details);
		super.createMenu();
		loadDataValue();
		ImageCache.callback = this;
		initLocationManager();
		if (!isInternetOn()) 
			m_bIsOfflineMode = true;

		createNotesDetails();
	}
	@Override
	public void onPause()
	{
		// Saving before super.onPause keeps the values stored when the screen is left.
		saveDataValue();
		super.onPause();
	}
	@SuppressWarnings("unused")
	private void createNotesDetails()
	{
		ScrollView mainScrollView = (ScrollView)findViewById(R.id.scrollView1);
		mainScrollView.setVisibility(View.VISIBLE);

		// Disable over-scroll via reflection, since the method may not exist on the platform
		try 
		{
			// getMethod throws NoSuchMethodException rather than returning null when the method is
			// absent, and the catch below leaves the default over-scroll behaviour.
			Method setOverScroll = mainScrollView.getClass().getMethod("setOverScrollMode", Integer.TYPE);
			if(setOverScroll != null) 
			{
				setOverScroll.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
			}
		} 
		catch (NoSuchMethodException e)		{} 
		catch (InvocationTargetException e)	{} 
		catch (IllegalAccessException e)	{}

		RelativeLayout objLinearLayout = (RelativeLayout)findViewById(R.id.relativeLayout1);
		RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Height minus 92% of height is about 8%; for an 800-pixel screen 800 - 736 = 64, and
		// TOP_MARGIN_VALUE is added to that.
		int topBar = m_nScreenHeight - ((int)(m_nScreenHeight * 0.92));
		mainScrollViewParam.topMargin = topBar + Constant.TOP_MARGIN_VALUE;
		objLinearLayout.setLayoutParams(mainScrollViewParam);

		RelativeLayout objLinearLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);

		// Reuses topBar as 8% of height, so an 800-pixel screen puts the title 32 pixels down, and
		// a 480-pixel width gives it 384 pixels.
		topBar = (int)(m_nScreenHeight * 0.08);
		RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(((int)(m_nScreenWidth * 0.80)), RelativeLayout.LayoutParams.WRAP_CONTENT);

		buttonRelativeLayout.topMargin  = (int)(topBar * 0.50);
		buttonRelativeLayout.leftMargin = 10;

		TextView txtPlaceDetailsTitle = new TextView(this);
		txtPlaceDetailsTitle.setLayoutParams(buttonRelativeLayout);
		txtPlaceDetailsTitle.setText(DataStore.m_nSelectedNotesDetailsName);
		txtPlaceDetailsTitle.setTextColor(getResources().getColor(R.color.TitleColor));
		txtPlaceDetailsTitle.setShadowLayer(2, 0, 0,getResources().getColor(R.color.TitleShadowColor));
		txtPlaceDetailsTitle.setSingleLine();
		txtPlaceDetailsTitle.setTextSize(17);
		objLinearLayout2.addView(txtPlaceDetailsTitle);
		
		TextView txtNotes = (TextView)findViewById(R.id.txtNotes);
		txtNotes.setTextColor(0xff559222);
		
		TextView txtNotesDetails =(TextView)(findViewById(R.id.txtNotesDetails));
		// The surrounding newlines pad the note text, and ScrollingMovementMethod lets the text
		// view scroll on its own.
		txtNotesDetails.setText("\n"+DataStore.NotesDetails+"\n");
		txtNotesDetails.setMovementMethod(new ScrollingMovementMethod());
		txtNotesDetails.setBackgroundResource(R.drawable.cell);
	}
	private void getPlaceDetailByPlaceId() throws ParseException, JSONException, IOException {

		WebCache.callback = this;

		JSONObject resultObj = null;
		SharedPreferences sharedPrefdata = getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME,Context.MODE_PRIVATE);
		
		sharedPrefdata.edit();
				
		// Falls back to place id 0 when none has been saved.
		int nPlaceId = sharedPrefdata.getInt(Constant.ROUTE_MAP_PREF_PLACE_ID, 0);

		String strServiceName		= WebCache.PLACE_DETAILS_BY_ID + "_getPlaceDetails";
		String strUniqueDeviceId	= getTelephonyDeviceId();

		WebApiString = strServiceName + "_" + nPlaceId + "_" + strUniqueDeviceId;
		// A null result means no data is cached for this key; in offline mode that triggers the
		// network alert.
		resultObj = WebCache.getWebDataForAPI(WebApiString, 1);
		if(resultObj != null) {
			hideLoading();
			// The value is read and discarded; a missing "error" field throws JSONException, which
			// onDownloadComplete catches and prints.
			resultObj.getInt("error");
		}
		else{
			if (m_bIsOfflineMode) {
				m_bIsOfflineMode = false;
				showAlert(Constant.NETWORK_ERROR_MSG);
			}	
		}
	}
	@Override
	public void onClick(DialogInterface arg0, int arg1) {

	}
	@Override
	public void onImageDownloadComplete(String strResult) {

	}
	@Override
	public void onDownloadComplete(String webAPI) {
		// == compares object identity, so only the very String instance stored in WebApiString
		// passes this check.
		if(WebApiString == webAPI)
		{
			try {
				getPlaceDetailByPlaceId();
			} catch (ParseException e) {e.printStackTrace();
			} catch (JSONException e) {e.printStackTrace();
			} catch (IOException e) {e.printStackTrace();}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			onSearchButtonClicked();
		}

		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			loadingBack();
		}

		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (!DataStore.isMenuShow)
			{
				super.showMenu();
			}
			else
			{
				super.hideMenu();
			}
		}
		// Returning true marks every key-up event as handled, including keys not listed above.
		return true;
	}
	@Override
	public void loadingBack()
	{
		// With the menu open, Back asks to exit instead of navigating away.
		if (DataStore.isMenuShow)
		{
			showExitAlert();
		}
		else
		{
			Intent intent = new Intent();
			// The tag picks the screen to return to; any other tag just closes this
			// one.
			switch(DataStore.m_nNotes_Deails_Tag)
			{
				case Constant.NOTES_DETAILS_FROM_PLACE_DETAILS:
					intent.setClass(NotesDetailsActivity.this, PlaceDetailsActivity.class);
					startActivity(intent);
					finish();
				break;
				
				case Constant.NOTES_DETAILS_FROM_EVENTS_DETAILS:
					intent.setClass(NotesDetailsActivity.this, EventsDetailsActivity.class);
					startActivity(intent);
					finish();
				break;
				
				case Constant.NOTES_DETAILS_FROM_FACILITY_DETAILS:
					intent.setClass(NotesDetailsActivity.this, FacilityDetailsActivity.class);
					startActivity(intent);
					finish();
				break;
				
				default:
				break;
			}
			// Runs after every case, so a tag that matches no case simply closes this screen.
			finish();
		}
	}
}
