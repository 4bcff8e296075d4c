/*
 * Shows the emergency services of one selected category near either the device's current location
 * or a chosen place. The activity builds a cache key from the coordinates and asks WebCache for
 * the data. If the data is not ready yet, it waits for onDownloadComplete to run the same lookup
 * again. From the response it picks the category whose id matches DataStore.selectedEmergencyId
 * and builds a scrolling list of its services, one row each, with name and distance. Tapping a row
 * opens a dialog listing the service's email and phone. Picking one starts a mail chooser or a
 * phone call.
 */
package com.mobile.keralatourism;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.caltelix.mobile.utils.WebCache;
import com.caltelix.mobile.utils.WebCacheInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyServiceActivity extends BaseActivity implements  WebCacheInterface {
	
	/**
	 * Set in onCreate when there is no connection, so that a missing result shows the network
	 * alert once; cleared after that alert.
	 */
	public  boolean m_bIsOfflineMode = false;
	/**
	 * Cache key of the pending request; onDownloadComplete compares against it to tell whether a
	 * finished download belongs to this screen.
	 */
	public String WebApiString="";
	
	JSONArray jArray;
	/**
	 * Services of the matched category; kept as a field because row clicks look services up in it
	 * by row index.
	 */
	JSONArray jServiceArray;
	
	RelativeLayout bgLayout;
	
	ArrayList<HashMap<String, Object>> subEmergencyService = new ArrayList<HashMap<String, Object>>(); 
	ListView emergencyListView;
	
	public HashMap<String, ImageButton> m_pImageButtonMap = new HashMap<String, ImageButton>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.emergency_service);
	        super.createMenu();
	        // Restores the saved shared values before the fetch below reads DataStore.
	        loadDataValue();
	        
	        
	             // Loading indicator is shown only when online; offline, the lookup can still be
	             // answered from the cache.
	             if(!isInternetOn()) 
	            {	                     
	               m_bIsOfflineMode = true;
	            }
	            else
	               showLoading();         
	             
	             try {
	            	 
	            	 // A place-based lookup does not need device location, so the fetch goes ahead
	            	 // when either source is available.
	            	 if(isCurrentLocationAvailable() || DataStore.m_bisEmergencyFromPlace)
	     				 getEmergencyDetails( getCurrentLocation());
					 else
					 {
						 // Hides the indicator shown above, since no fetch will follow to hide it.
						 hideLoading();
						 showAlert(Constant.LOCATION_SERVICE_ERROR_MSG);
					 }
					
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	            
	}

	@Override
	public void onPause() {
		
		// Persists shared values before the activity leaves the foreground.
		saveDataValue();
		super.onPause();
	}
	@SuppressLint("DefaultLocale")
	private void getEmergencyDetails(Location loc) throws ParseException, JSONException, IOException 
	{
		String Lat = "";
		String Long = "";
		
			// Coordinates come from the chosen place when the flag is set; otherwise from loc,
			// which that path needs to be non-null.
			if(DataStore.m_bisEmergencyFromPlace)
			{
				Lat = "_"+ DataStore.m_pPlaceLatitude;
			    Long = "_"+DataStore.m_pPlaceLongitude;
			
			}
			else
			{
				Lat="_" + loc.getLatitude();
				Long="_" + loc.getLongitude();
			}
		
		// Registers this activity before the request so the cache's completion notice reaches
		// onDownloadComplete.
		WebCache.callback = this;
		// The key takes the form
		// <ALL_EMERGENCY>_getEmergencyService_<lat>_<long>_<DISTANCE_CIRCLE>; for example,
		// latitude 9.93 and longitude 76.26 give "..._getEmergencyService_9.93_76.26_" followed by
		// the radius constant.
		WebApiString = WebCache.ALL_EMERGENCY+"_getEmergencyService"+Lat+Long+"_"+Constant.DISTANCE_CIRCLE;
		
		JSONObject resultObj =WebCache.getWebDataForAPI(WebApiString, 1);
		// A null result means no data yet; the list is then built on the second pass triggered by
		// onDownloadComplete.
		if(resultObj!=null){
    		
    		// A non-zero error code leaves the screen empty but still hides the loading indicator.
    		if(resultObj.getInt("error") == 0)
    		{
    			createEmergencyResulListView(resultObj);
    		}
    		
    		hideLoading();
    	}
    	else
    	{
    		// Offline with nothing cached, the user gets one network alert; the flag is cleared so
    		// a repeat null does not alert again.
    		if(m_bIsOfflineMode)
    		{
    			m_bIsOfflineMode = false;
    			showAlert(Constant.NETWORK_ERROR_MSG);     			
    		}
    	}
	}
	

	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
	        super.onConfigurationChanged(newConfig);
	}
	
	@SuppressLint("NewApi") 
	private void createEmergencyResulListView(JSONObject resultObj) throws JSONException
	{
		
		// Top bar is 8% of the screen height; on an 800 px screen it is 64 px, and the title sits
		// at half of that, 32 px.
		int topBar = (int) (m_nScreenHeight * 0.08);
		bgLayout=new RelativeLayout(this);
		RelativeLayout.LayoutParams bgLayoutParam=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT);
		bgLayout.setLayoutParams(bgLayoutParam);
		
		RelativeLayout.LayoutParams buttonRelativeLayout=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		TextView txtEmergencyDetailsTitle =new  TextView(this);
		txtEmergencyDetailsTitle.setText(DataStore.selectedEmergencyName.toUpperCase());
		txtEmergencyDetailsTitle.setTextSize(17);
		buttonRelativeLayout.topMargin   = (int) (topBar * 0.5);
		buttonRelativeLayout.leftMargin  =10;
			
		txtEmergencyDetailsTitle.setLayoutParams(buttonRelativeLayout);
		txtEmergencyDetailsTitle.setTextColor(getResources().getColor(R.color.TitleColor));
		txtEmergencyDetailsTitle.setShadowLayer(2, 0f, 0f, getResources().getColor(R.color.TitleShadowColor));
		txtEmergencyDetailsTitle.setPadding(0, 0, 0, 0);
		txtEmergencyDetailsTitle.setGravity(Gravity.LEFT);
	
		bgLayout.addView(txtEmergencyDetailsTitle);
		
		jArray = resultObj.getJSONArray("result");
		
		for(int i = 0; i < jArray.length(); i++) 
		{
		    JSONObject objJson = jArray.getJSONObject(i);
		    if(objJson != null)
		    {
		    	// Only the entry whose id equals the selected category is drawn; if none matches,
		    	// nothing is added to the layout.
		    	if(DataStore.selectedEmergencyId == objJson.getInt("id"))
		    	{
		    		jServiceArray = objJson.getJSONArray("services");
		    		ScrollView mainScrollView=new ScrollView(this);
		    		TableLayout maintableView  = new TableLayout(this);
		    		
		    		RelativeLayout.LayoutParams frameLayoutParam=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
					frameLayoutParam.topMargin=topBar;
					maintableView.setLayoutParams(frameLayoutParam);
					maintableView.setStretchAllColumns(true);

					RelativeLayout.LayoutParams  mainScrollViewParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,(int) (m_nScreenHeight * 0.92));
					// This is the height left above a 92% tall scroll view; with 800 px,
					// (int)(736) leaves 64 px, plus the TOP_MARGIN_VALUE constant.
					int topMargin = m_nScreenHeight - (int) (m_nScreenHeight * 0.92);
					mainScrollViewParam.topMargin  = topMargin +Constant.TOP_MARGIN_VALUE;
					mainScrollViewParam.leftMargin =5;
					mainScrollViewParam.rightMargin=5;
					
					mainScrollView.setLayoutParams(mainScrollViewParam);
					
					mainScrollView.setBackgroundColor(0x584C41);					
					
					// Disable over-scroll through reflection so older API levels are not affected
					try {
				        Method setOverScroll = mainScrollView.getClass().getMethod("setOverScrollMode",int.class);
				        if(setOverScroll != null){
				        	try {
								setOverScroll.invoke(mainScrollView,ScrollView.OVER_SCROLL_NEVER);
							} catch (IllegalAccessException e) {
							} catch (InvocationTargetException e) {
							}
				        }
				    } catch (NoSuchMethodException e) {
				    }
					
					TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
					
					// One params object serves every row's title and another every row's distance;
					// each row adds the same alignment rule to the shared object again.
					LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
					 titleLayoutParams.topMargin = topMargin;
					 titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					
					 LayoutParams distanceLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
					 distanceLayoutParams.topMargin = topMargin;
					 distanceLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					 
					 for (int index = 0; index < jServiceArray.length(); index++) 
					 {
						 
						 JSONObject objJsonService = jServiceArray.getJSONObject(index);
						 
						 RelativeLayout  rlout = new RelativeLayout(this);
						 
						 
						 final TableRow tableRow = new TableRow(this);
						 tableRow.setLayoutParams(tableRowLp);
						 
						 TextView txtViewTitle = new TextView(this);
						 
						 TextView txtViewDistance = new TextView(this);
						 
						 String subString = "";
						 
						 // Names longer than 20 characters are cut to their first 19 plus "..."; a
						 // 25-character name becomes 22 characters, while a name of exactly 20 is
						 // kept.
						 if(objJsonService.getString("name").length() > 20)
						    subString = objJsonService.getString("name").substring(0, 19) + "...";
						 else
							 subString = objJsonService.getString("name");
						 
						 txtViewTitle.setText(subString);
						 txtViewTitle.setMaxWidth((int)(m_nScreenWidth * 0.7));
						 // The view id is the service id, while the row id below is the array
						 // index used for the click lookup.
						 txtViewTitle.setId(objJsonService.getInt("id"));
						 txtViewTitle.setTextSize(15);
						  
						 double DistanceValue = Double.parseDouble(objJsonService.getString("distance"));  
						 
						 // The value is rounded to at most two decimals through a US-locale format
						 // so the output always uses '.' and parses back; "3.14159" becomes 3.14,
						 // and 2.5 stays 2.5.
						 double roundedDistanceValue = Double.parseDouble(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(DistanceValue));
						 
						 txtViewDistance.setText(roundedDistanceValue + " km      ");						 
						 txtViewDistance.setTextColor(Color.GRAY);
						 
						 titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						 rlout.addView(txtViewTitle,titleLayoutParams);
						 
						 
						 distanceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						 rlout.addView(txtViewDistance,distanceLayoutParams);
						 
						 
						 tableRow.addView(rlout); 
						 // The row id equals the index into jServiceArray, so the click handler
						 // can fetch the matching service.
						 tableRow.setId(index);
						 tableRow.setBackgroundResource(R.drawable.cell);
						 
						 tableRow.setOnClickListener(new OnClickListener() {	
							@Override
							public void onClick(View v) {
								getContactDetails(tableRow.getId());
							}
						});
						 
						 maintableView.addView(tableRow);
						 
						 // An empty text view of at most 3 px works as a spacer between rows.
						 TextView objTextView = new TextView(this);
						 objTextView.setMaxHeight(3);
						 maintableView.addView(objTextView);
					 }
					 mainScrollView.addView(maintableView);
					
					 
					 bgLayout.addView(mainScrollView);
							
					 
					 // The finished layout is attached to the container declared in the
					 // emergency_service layout.
					 LinearLayout rl = (LinearLayout) findViewById(R.id.linearlayoutemergencyservice);
					 rl.addView(bgLayout);
					 
		    	}
		    }
		}
		
	}
	
	/**
	 * Looks up the tapped service by index and offers only the contact fields that are non-empty.
	 * An email address is listed before a phone number. If both are empty, no dialog appears.
	 */
	private void getContactDetails(int index)
	{
		try {
			
			 final JSONObject objJsonNew = jServiceArray.getJSONObject(index);
			
			 // The "" + prefix turns each value into a plain String for the length checks below.
			 String address = "" + objJsonNew.getString("address");
			 String email   = "" + objJsonNew.getString("email");
			 String phone   = "" + objJsonNew.getString("phone");
		    
			 final ArrayList<String> TypeList = new ArrayList<String>();
			 final ArrayList<String> ArrayValues  = new ArrayList<String>();
			 
		     int nItemCount = 0;
		     
		     if( email.length() > 0 )
		     {
		    	 TypeList.add("EMAIL");
		    	 ArrayValues.add(email);
		    	 nItemCount++;
		     }
		     
		     if( phone.length() > 0 )
		     {
		    	 TypeList.add("PHONE");
		    	 ArrayValues.add(phone);
		    	 nItemCount++;		     
		     }
		     
		     if( nItemCount > 0 )	
		     {
		    	 // The array is sized to the count of kept fields, and TypeList and ArrayValues
		    	 // stay in step, so a dialog position maps to both the kind and the value.
		    	 final String[] itemList = new String[nItemCount];
		    	 
		    	 for(int nIndex = 0; nIndex < ArrayValues.size(); nIndex++)
		    		 itemList[nIndex] = ArrayValues.get(nIndex);
		    	 
		    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	 
		    	 // The service address serves as the dialog title.
		    	 builder.setTitle(address);
		    	 builder.setItems(itemList, new DialogInterface.OnClickListener() {
		    	     public void onClick(DialogInterface dialog, int item) {
		    	        
		    	    	 try {
							// The clicked position selects the kind and the value; the service
							// name is passed along for the mail subject.
							EmergencyServiceActivity.this.performContactAction(TypeList.get(item), ArrayValues.get(item),objJsonNew.getString("name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
		    	    	 
		    	     }
		    	 });
		    	 AlertDialog alert = builder.create();
		    	 alert.show();
		     }
		     
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private void performContactAction(String stType, String stValue ,String name)
	{
		 // The kind is matched case-insensitively; any other kind does nothing.
		 if( stType.equalsIgnoreCase("PHONE") )
		 {			 
			 startCall(stValue);  
		 }
		 else if( stType.equalsIgnoreCase("EMAIL") )
		 {
			 sendMail(stValue,name);
		 }
	}
	
	private void startCall(String Number)
	{
		try{
			// ACTION_CALL dials directly rather than opening the dialer; any failure to start it
			// is swallowed and the tap has no visible effect.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+Number));
			startActivity(callIntent);
		}catch(Exception e)
		{			
		}
	}
	
	
	private void sendMail(String mail_Id,String name)
	{
	    Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String [] mail = new String [] {mail_Id};
        i.putExtra(Intent.EXTRA_EMAIL, mail);
        // The subject reads "Query about " followed by the service name.
        i.putExtra(Intent.EXTRA_SUBJECT, "Query about " + name);
        
        try {
            // A chooser lets the user pick a mail app; if none can handle it, a toast reports
            // that.
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_SEARCH)
			onSearchButtonClicked();
		else if(keyCode==KeyEvent.KEYCODE_BACK){
			loadingBack();
	     }
		else if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			if(!DataStore.isMenuShow)
				super.showMenu();
			else			
				super.hideMenu();
		}
		// Returns true for every key, so all key-up events are consumed here.
		return true;
	}
	
	@Override
	public void loadingBack()
	{
		 // With the menu open, back asks about exiting; otherwise it returns to EmergencyActivity
		 // and closes this screen.
		 if(DataStore.isMenuShow)
	     {
			 showExitAlert();
	     }
		 else
		 {
			 Intent intent=new Intent();  
	         intent.setClass(this, EmergencyActivity.class);
	         startActivity(intent);
	         finish();    		
		 }         
	}

	@Override
	public void onDownloadComplete(String webAPI) {
		

		// The == test passes only when the callback hands back the same String instance stored in
		// WebApiString.
		if(WebApiString==webAPI)
		{
			try {
				// Repeats the lookup now that the cache should hold the data; getCurrentLocation
				// is ignored when a place was chosen.
				getEmergencyDetails(getCurrentLocation());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
