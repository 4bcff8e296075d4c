/*
 * Opens an external map app with directions from the current location to a place, with both
 * coordinates read from preferences, and then returns to PlaceDetailsActivity. Two preference
 * flags carry state across the external launch. onCreate sets MapActivityOnCreate and starts the
 * map, and the next onResume turns that into MapActivityOnResume. On the later return, onResume
 * finds MapActivityOnCreate cleared and opens the details screen. If the activity is recreated
 * instead, onCreate finds MapActivityOnResume set and does the same.
 */
package com.mobile.keralatourism;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.caltelix.mobile.utils.WebCache;

import java.io.IOException;
import java.util.List;

public class MapActivity extends BaseActivity
{
	final public static String MAP_PREFS_NAME = "mapActivityPreference";
	final public static String MAP_PREFS_CURRENT_LAT = "mapCurrentLat";
	final public static String MAP_PREFS_CURRENT_LONG = "mapCurrentLong";
	final public static String MAP_PREFS_PLACE_LAT = "placeLat";
	final public static String MAP_PREFS_PLACE_LONG = "placeLong";
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.around_me);
		super.createMenu();
		loadDataValue();
		
		//Map locations and state flags are kept in preferences
		SharedPreferences settings = getSharedPreferences(MAP_PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
				
		//Returning after the map was already shown
		if(settings.getBoolean("MapActivityOnResume", false) == true)
		{
			//Load cache data 
		 	try 
			{
		 		WebCache.loadDownloadedWebData(this);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}	 	

			
			editor.putBoolean("MapActivityOnResume", false);
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(this,PlaceDetailsActivity.class);
			startActivity(intent);
			MapActivity.this.finish();
		}
		else
		{		
			//Mark that the map is being opened, checked again in onResume
			editor.putBoolean("MapActivityOnCreate", true);
			editor.commit();
			
			// Coordinates are stored as strings, and a missing key leaves an empty segment in the
			// query.
			String link = "http://maps.google.com/maps?saddr="+settings.getString(MAP_PREFS_CURRENT_LAT, "") +
												","+settings.getString(MAP_PREFS_CURRENT_LONG, "") +
												"&daddr="+settings.getString(MAP_PREFS_PLACE_LAT, "") +
												","+settings.getString(MAP_PREFS_PLACE_LONG, "");
			
			startActivity(getMap(this,link));     
		}
	}
	
	/**
	 * Picks the first matching activity whose class name contains "maps" so the map app opens
	 * directly; if there is none, the intent stays implicit.
	 */
	public static Intent getMap(Context context, String url){
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
	    for(int i = 0; i< matches.size(); i++)
	    {
	        ResolveInfo info = matches.get(i);
	        if(info.activityInfo.name.contains("maps"))
	        {
	            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	            break;
	        }
	    }
	    return intent;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{    
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if(!DataStore.isMenuShow)
				{super.showMenu();}
			else{super.hideMenu();}
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			loadingBack();
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			onSearchButtonClicked();
		}	
		
	    return true;
	}
	
	@Override
	public void loadingBack()
	{
		if(DataStore.isMenuShow)
		{
			showExitAlert();
		}
		else
		{
			// With the menu closed, Back leaves the map flow for CategoryActivity.
			Intent intent = new Intent();
			intent.setClass(this,CategoryActivity.class);
			startActivity(intent);
			this.finish();
		}
		if(isLoading())
		{
			super.hideLoading();
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	
	@Override
	public void onResume()
	{
		SharedPreferences settings = getSharedPreferences(MAP_PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
				
	
		// The first resume after onCreate only records that the map was launched; any later resume
		// means the user came back, so the details screen opens.
		if(settings.getBoolean("MapActivityOnCreate", false) == true)
		{
			editor.putBoolean("MapActivityOnResume", true);	
			editor.putBoolean("MapActivityOnCreate", false);
		}
		else
		{
			editor.putBoolean("MapActivityOnResume", false);
			
			Intent intent = new Intent();
			intent.setClass(this,PlaceDetailsActivity.class);
			startActivity(intent);	
			MapActivity.this.finish();
		}	
		editor.commit();
		
		super.onResume();
	}
	
	@Override
	public void onPause() 
	{
		
		saveDataValue();
		super.onPause();
	}
	
}
