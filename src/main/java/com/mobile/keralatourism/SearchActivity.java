/*
 * Provides a keyword search screen. It adds a text field and a search button to the layout in code
 * and shows the matching places and events in a list below them. The keyword is saved to shared
 * preferences on each key event and button click, and onCreate reads it back to rerun the last
 * search. getSearchDetails sets the pending and offline flags, then asks WebCache for results
 * through getPlaceDetailsByType. When no result is ready yet, WebCache calls onDownloadComplete
 * later, which repeats that lookup. Tapping a row opens place details through shared preferences,
 * or event details through DataStore statics.
 */
package com.mobile.keralatourism;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.caltelix.mobile.utils.WebCache;
import com.caltelix.mobile.utils.WebCacheInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  SearchActivity extends BaseActivity implements WebCacheInterface{
	
	/**
	 * Rebuilt by each successful search; null until the first results arrive, which is why every
	 * removal checks it first.
	 */
	ListView  searchListView;
    EditText  objEditText;    
    /**
     * Set by getSearchDetails when there is no connection and read by getPlaceDetailsByType to
     * show the offline alert once, after which it is cleared.
     */
    public boolean m_bIsOfflineMode = false;
    /**
     * Cache key of the most recent request; onDownloadComplete reacts only to a callback carrying
     * this key.
     */
    public String  WebApiString = "";
    /**
     * Keyword of the request in progress, used in the no-match message and when onDownloadComplete
     * repeats the lookup.
     */
    public String  SearchKeyword =  "";
    /**
     * True while a search is pending; the Enter key handler checks it so that repeated Enter
     * presses do not start overlapping searches.
     */
    public boolean isOnEnterPressed = false;
    RelativeLayout bgLayout;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // Menu setup and loadDataValue run before any search, because a restored keyword below
        // triggers one straight away.
        super.createMenu();//This method is Used to Create Menu Option
        loadDataValue();
        DataStore.m_bIsFromThumb = false;
        StateListDrawable states1 = new StateListDrawable();
        final ImageButton objButtonSearch = new ImageButton(this);        
        // Id 122 is the id the LEFT_OF and BELOW rules use to place the edit text and the
        // list next to this button.
        objButtonSearch.setId(122);
        objButtonSearch.setBackgroundResource(R.drawable.search_nrml);
        states1.addState(new int[] {android.R.attr.state_pressed},
        		getResources().getDrawable(R.drawable.search_ovr));

        objButtonSearch.setImageDrawable(states1);
        objButtonSearch.setPadding(0, 0, 0, 0); 
        objButtonSearch.setOnClickListener(
                new ImageButton.OnClickListener() {
                
                public void onClick(View v) {

                    SharedPreferences settings = getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(Constant.ROUTE_MAP_PREF_SEARCH_KEY_WORD, objEditText.getText().toString());
                    editor.commit(); 

                    // Only an empty string matches "", so a blank query clears the old result list
                    // instead of searching.
                    if(objEditText.getText().toString().matches(""))
                    { 
                    	if(null!=searchListView)
                    	{
                    		bgLayout.removeView(searchListView);
                    	}
					}
                    else
                	{
						// The keyboard is hidden before the search so that it does not cover the
						// result list.
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(objEditText.getWindowToken(), 0);
						getSearchDetails(objEditText.getText().toString());
                	}
                    
                }
            });
        
        bgLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        bgLayout.setLayoutParams(bgLayoutParam);

        // The top offset is 8% of the screen height; a 800 px screen gives (int)(800 * 0.08) = 64,
        // and the views also get Constant.TOP_MARGIN_VALUE added as their top margin.
        int topBar = (int)(m_nScreenHeight * 0.08);
        
        RelativeLayout.LayoutParams textRelativeLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonRelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, topBar);
        textRelativeLayout.addRule(RelativeLayout.LEFT_OF, 122);
        textRelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, topBar);
        objEditText = new EditText(this);
        textRelativeLayout.topMargin = topBar+Constant.TOP_MARGIN_VALUE;
        objEditText.setHint("Search");
        objEditText.setLayoutParams(textRelativeLayout);
        objEditText.setSingleLine(); 
        objEditText.setOnKeyListener(new View.OnKeyListener() {
        	
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		// Saving on every key event, not only on Enter, means the text typed so far is
        		// what onCreate restores next time.
        		SharedPreferences settings = getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(Constant.ROUTE_MAP_PREF_SEARCH_KEY_WORD, objEditText.getText().toString());
				editor.commit();
				
                // Enter is acted on when pressed, not again when released.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                			                	
                	if(objEditText.getText().toString().matches(""))
                	{
                		if(null!=searchListView)
                    	{
                    		bgLayout.removeView(searchListView);
                    	}
                	}
					else{                				
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(objEditText.getWindowToken(), 0);	
						// Blocks a second search while one is pending; getPlaceDetailsByType
						// clears the flag once data arrives or the offline alert is shown.
						if (isOnEnterPressed == false) {
							getSearchDetails(objEditText.getText().toString());
						} 					
					}
                }
                // Returning false lets the EditText still handle the key itself, so typing keeps
                // working.
                return false;
            }

        });
        
        bgLayout.addView(objEditText);
        
        buttonRelativeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonRelativeLayout.topMargin = topBar+Constant.TOP_MARGIN_VALUE;
        objButtonSearch.setBackgroundResource(R.drawable.search_nrml);
        objButtonSearch.setLayoutParams(buttonRelativeLayout);
        bgLayout.addView(objButtonSearch);       
        LinearLayout rl = (LinearLayout)findViewById(R.id.linearLayoutSearch);
        rl.addView(bgLayout);
	
    	SharedPreferences settings = getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// An empty default means a first visit shows an empty field and starts no search.
		String keyWord = settings.getString(Constant.ROUTE_MAP_PREF_SEARCH_KEY_WORD, "");
        
		if(!keyWord.equals(""))
		{
			// The search runs before the text is filled in, and the keyboard is kept hidden so the
			// restored results stay visible.
			getSearchDetails(keyWord);
	        objEditText.setText(keyWord);
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
    
    @Override
    public void onPause() {
    	// Saves the shared state before pausing; the subclasses in this document handle it the
    	// same way.
    	saveDataValue();
    	super.onPause();
    }
    
    /**
     * Sets itself as the WebCache callback and builds the key as ALL_SEARCH_RESULT + "_search_" +
     * query. For the query "beach", the key ends in "_search_beach". A non-null result clears the
     * pending flag and the loading view, and builds the list only when "error" is 0. A null result
     * with offline mode set shows the connection alert; otherwise nothing happens until
     * onDownloadComplete.
     */
    private void getPlaceDetailsByType(String query) throws ParseException, JSONException, IOException {
		SearchKeyword =  query;
		WebCache.callback = this;
		WebApiString = WebCache.ALL_SEARCH_RESULT + "_search_" + query;
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);
    	if(resultObj != null) {
    		isOnEnterPressed = false;
    		hideLoading();
    		int error = resultObj.getInt("error");
			if(error == 0) {
				createSearchResulListView(resultObj);
			}		
    	}else if(m_bIsOfflineMode){
    		m_bIsOfflineMode = false;
    		isOnEnterPressed = false;
			showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");			
    	}
	}
    
    /**
     * Replaces any previous list. If the first element of "result" has a "key" field, the response
     * counts as no match and an alert quotes SearchKeyword. Otherwise each element's "name"
     * becomes a row. An empty result array makes getJSONObject(0) throw JSONException to the
     * caller.
     */
    private void createSearchResulListView(JSONObject resultObj) throws JSONException
    {
    	
    	if(null!=searchListView)
    	{
    	  bgLayout.removeView(searchListView);
    	}
    			
         final JSONArray jArray = resultObj.getJSONArray("result");
         JSONObject  object = jArray.getJSONObject(0);
         if(!object.has("key")){
        	 final String[] myList = new String[jArray.length()];

        	 for(int nIndex=0;nIndex<jArray.length();nIndex++) {    
        		 JSONObject objJson = jArray.getJSONObject(nIndex);
        		 
        		 if(objJson!=null)
        			 myList[nIndex] = objJson.getString("name");        
        	 }

        	 RelativeLayout.LayoutParams ListViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	 // Places the list under the view with id 122, the search button.
        	 ListViewLayout.addRule(RelativeLayout.BELOW, 122);

        	 searchListView = new ListView(this);
        	 searchListView.setAdapter(new ArrayAdapter<String>(this,
        			 android.R.layout.simple_list_item_1, myList));  
        	 searchListView.setTextFilterEnabled(true);
        	 searchListView.setOnItemClickListener(new ListView.OnItemClickListener (){

        		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			 showView(jArray, position, view);
        		 }	    	      		  
        	 });
        	 int topBar = (int)(m_nScreenHeight * 0.08);

        	 // A 1 px gray divider between rows; a cache colour hint of 0 keeps the rows
        	 // transparent while scrolling.
        	 searchListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {Color.GRAY,Color.GRAY,Color.GRAY}));
        	 searchListView.setDividerHeight(1);
        	 searchListView.setMinimumHeight(topBar);
        	 searchListView.setCacheColorHint(0);        	 
        	 searchListView.setLayoutParams(ListViewLayout);
        	 // Disable over-scrolling via reflection where the platform supports it
        	 try {
        	 	// Looked up by name, so on platforms without setOverScrollMode the
        	 	// NoSuchMethodException is caught and the list simply keeps default scrolling.
        	 	Method setOverScroll = searchListView.getClass().getMethod("setOverScrollMode", int.class);
        	 	if (setOverScroll != null) 
	        		setOverScroll.invoke(searchListView,
	        					View.OVER_SCROLL_NEVER);        	
        	 } catch (NoSuchMethodException e) {

         	} catch (IllegalAccessException e) {
            
          	} catch (InvocationTargetException e) {

          	}
        	 bgLayout.addView(searchListView);
         } else {
        	String msg = "Your search '" + SearchKeyword + "' did not match any content. Try different keywords.";
        	showAlert(msg);
        }    	
    }
    
    /**
     * Opens the result at the tapped position by its "type". A "place" goes to
     * PlaceDetailsActivity with its id saved in shared preferences. An "events" entry goes to
     * EventsDetailsActivity with its id and upper-cased name set in DataStore. Other types do
     * nothing, and this screen finishes only when it navigates.
     */
    private void showView(JSONArray jArray, int index, View v) {
    	 try {
			JSONObject objJson = jArray.getJSONObject(index);	
			 String type = objJson.getString("type");
			  
			 if(objJson!=null) 
			 { 
				 if(type.equals("place")) 
				 {		
					 SharedPreferences settings = getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, MODE_PRIVATE);
					 SharedPreferences.Editor editor = settings.edit();
					 editor.putInt(Constant.ROUTE_MAP_PREF_PLACE_ID, objJson.getInt("id"));
					 // The tag is read by PlaceDetailsActivity through the shared prefs.
					 editor.putInt(Constant.ROUTE_MAP_PREF_PLACE_TAG, Constant.PLACE_DETAILS_FROM_SEARCH);
					 editor.commit();

					 Intent intent = new Intent();
					 intent.setClass(SearchActivity.this, PlaceDetailsActivity.class);
					 startActivity(intent);
					 finish();
				 }
				 else if(type.equals("events")){
					 DataStore.m_nEvents_Deails_Tag = Constant.EVENTS_DETAILS_FROM_SEARCH;
					 DataStore.selectedeventId = objJson.getInt("id");
					 DataStore.selectedEventName=objJson.getString("name").toUpperCase();				 								  
					 Intent intent = new Intent();
					 intent.setClass(SearchActivity.this, EventsDetailsActivity.class);
					 startActivity(intent);
					 finish();
				 }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    public void onDownloadComplete(String webAPI) {
		// On a match it repeats the lookup with SearchKeyword, which leads to building the list or
		// showing the alerts in getPlaceDetailsByType.
		if(webAPI == WebApiString) {
			try {
				getPlaceDetailsByType(SearchKeyword);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Logs the keyword to Flurry only when online, then clears SearchKeyword and marks a search as
     * pending. Offline, it sets m_bIsOfflineMode instead of showing the loading view, so a missing
     * cached result leads to the alert. Exceptions from the lookup are printed, and the pending
     * flag then stays set.
     */
    private void getSearchDetails(String query)
    {
    	if (isInternetOn()) {
    		HashMap<String,String> parameters = new HashMap<String,String>();
			parameters.put("Search Keyword", String.valueOf(query));				
			FlurryAgent.logEvent("Search Details", parameters);
			FlurryAgent.onPageView();    	
		}
    	SearchKeyword = "";
		isOnEnterPressed = true;
		if (!isInternetOn()) {
			m_bIsOfflineMode = true;
		} else {
			showLoading();
		}					
		try {
			getPlaceDetailsByType(query);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}    	
    }
    
    /**
     * Always returns true, so Menu and Back key-ups are consumed here and never reach the default
     * handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {//Menu Button
            if (DataStore.isMenuShow == false) {
                super.showMenu();
            } else {          
                super.hideMenu();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            loadingBack();
        }     
        return true;
    }
    
    @Override
    public void loadingBack() {
        if (DataStore.isMenuShow == true) {
            showExitAlert();
        } else {
           super.showMenu();
        }
        if (super.isLoading() == true)
        	super.hideLoading();
    }
}
