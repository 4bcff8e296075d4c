/*
 * Builds a screen of most-viewed places as a two-column grid of image buttons, each with its name
 * laid over the bottom of its picture, from the JSON that WebCache returns for one API key.
 * onCreate calls getPlaceDetailsByType. A non-null result goes to createMainScrollView for the
 * first build, or to createMostViewedDetails once Show More has been pressed. A null result leaves
 * the screen unchanged, and onDownloadComplete, reached through the WebCache callback, repeats the
 * request. How many places are drawn is held in the shared DataStore.maxMostViewedCount, which
 * Show More raises by 10. Image buttons are kept by thumbnail key so that late image downloads can
 * replace their placeholder bitmaps.
 */
package com.mobile.keralatourism;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltelix.mobile.ImageCache;
import com.caltelix.mobile.ImageCacheInterface;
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

/**
 * Registers itself as both the WebCache and ImageCache callback, so network and image results come
 * back through onDownloadComplete and onImageDownloadComplete.
 */
public class MostViewedActivity extends BaseActivity implements WebCacheInterface, ImageCacheInterface{

	/**
	 * View ids assigned in code so that later calls can find the outer layout, the grid table and
	 * the Show More button again with findViewById.
	 */
	public static final int BG_MAIN_RELATIVE_LAYOUT_VIEW_ID = 15639;
	public static final int BG_MAIN_TABLE_LAYOUT_VIEW_ID = 60639;
	public static final int SHOW_MORE_BUTTON_ID = 60439;
	
	/**
	 * Set in onCreate when there is no connection, and read once by getPlaceDetailsByType to show
	 * the connectivity alert before it is cleared.
	 */
	public boolean m_bIsOfflineMode = false;	
	/**
	 * Cache key of the last request, built in getPlaceDetailsByType.
	 */
	public String WebApiString = "";			
	/**
	 * Maps a thumbnail URL, or the place id when there is no thumb, to its button. A repeated key
	 * gets the current map size appended, e.g. a second "a.jpg" while the map holds 3 entries is
	 * stored as "a.jpg3".
	 */
	public HashMap<String, ImageButton> m_pImageButtonMap = new HashMap<String, ImageButton>();  
	/**
	 * False for the first build, true after Show More, so the next result appends rows instead of
	 * rebuilding the screen.
	 */
	boolean isShowMore = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// init;
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.most_viewed);		
		super.createMenu();
		DataStore.m_bIsFromThumb = true;		
		isShowMore = false;	
		// Set before any getImage call so that downloads started while building the grid report
		// back to this activity.
		ImageCache.callback = this;
		
		//Restore saved data
		loadDataValue();
		
		// The request below runs in both cases; offline, a null result leads to the connectivity
		// alert instead of a spinner.
		if(!isInternetOn()){
			m_bIsOfflineMode = true;
		}else{			
			// The spinner is hidden in getPlaceDetailsByType once a non-null result arrives.
			showLoading();			
		}				
		
		try {
			//initiate web server/API
			getPlaceDetailsByType();
		} catch (ParseException e) {			
			e.printStackTrace();
		} catch (JSONException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}		
	}
	
	/**
	 * Rebuilds the whole screen: a title, then a scroll view holding a table of rows with two
	 * place cells each, plus an optional Show More button.
	 */
	private void createMainScrollView(JSONObject resultObj) throws JSONException, IOException{		
		
		//Remove Existing Main layout if already added other wise create new Main Relative layout..
		RelativeLayout tempBgLayout = (RelativeLayout)findViewById(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);		
		// Removing the previous layout stops repeated builds from stacking copies of the screen in
		// the container.
		if(tempBgLayout != null){
			LinearLayout rl  = (LinearLayout)findViewById(R.id.linearlayoutmostviewed);
			rl.removeView(tempBgLayout);
		}		
		
		RelativeLayout bgLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);    		
		bgLayout.setLayoutParams(bgLayoutParam);
		bgLayout.setId(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);		
		
		//Create Title Text from Layout		
		int topBar= (int) (m_nScreenHeight * 0.08);
		RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView txtCategoryName = new TextView(this);
		txtCategoryName.setText("MOST VIEWED PLACES");
		txtCategoryName.setTextSize(17);
		buttonRelativeLayout.topMargin = (int)(topBar * 0.5);
		buttonRelativeLayout.leftMargin = 10;
		txtCategoryName.setLayoutParams(buttonRelativeLayout);		
		txtCategoryName.setTextColor(getResources().getColor(R.color.TitleColor));
		txtCategoryName.setShadowLayer(2.0f, 0.0f, 0.0f,getResources().getColor(R.color.TitleShadowColor));
		txtCategoryName.setPadding(0, 0, 0, 0);
		txtCategoryName.setGravity(Gravity.LEFT);										
		bgLayout.addView(txtCategoryName);
		
		ScrollView mainScrollView = new ScrollView(this);
		RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (m_nScreenHeight*0.92));
		// The scroll view takes 92% of the height and starts below the remaining 8% plus
		// Constant.TOP_MARGIN_VALUE, e.g. 800 gives a height of 736 and a margin of 64 plus that
		// constant.
		mainScrollViewParam.topMargin = m_nScreenHeight - (int) (m_nScreenHeight*0.92) + Constant.TOP_MARGIN_VALUE;		
		mainScrollView.setLayoutParams(mainScrollViewParam);    		
		// The alpha byte is zero, so this background is fully transparent.
		mainScrollView.setBackgroundColor(0x00584C41);    		
		mainScrollView.setId(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);
		// Over-scroll mode is set via reflection; failures are ignored
		try {
			Method setOverScroll = mainScrollView.getClass().getMethod("setOverScrollMode", int.class);
			if (setOverScroll != null) {					
				setOverScroll.invoke(mainScrollView, View.OVER_SCROLL_NEVER);                        
			}
		} catch (NoSuchMethodException e) {				
		} catch (InvocationTargetException e) {				
		} catch (IllegalAccessException e) {				
		}    		
		
		TableLayout maintableView = new TableLayout(this);
	   	FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		maintableView.setLayoutParams(frameLayoutParam);       	
		maintableView.setStretchAllColumns(true);
		maintableView.setId(BG_MAIN_TABLE_LAYOUT_VIEW_ID);
		TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT, 1f);
		// Each cell is half the screen wide, which gives two columns.
		TableRow.LayoutParams tableCellLp = new TableRow.LayoutParams(m_nScreenWidth/2, TableRow.LayoutParams.FILL_PARENT);    		
				
		JSONArray jArray = resultObj.getJSONArray("result");
		// No entry, or a "key" field on the first, is treated as the server's no-data signal, so
		// nothing is drawn and only the alert is shown.
		if( isNoDataResult(jArray)){			
			//if NO data,  or result has key as data...
			this.showAlert(Constant.NO_PLACE_FOUND_MSG);						
		}else{			
			
			// An odd count is rounded up so that it fills whole rows, e.g. 7 becomes 8; a single
			// result also narrows the table to half width.
			int numberOfCategory = jArray.length();
			if(numberOfCategory < 1) return;			
			if(jArray.length() == 1) frameLayoutParam.width = m_nScreenWidth/2;
			if(super.isOdd(numberOfCategory)) numberOfCategory++;												
			
			// Show More appears only when the rounded count is at least 10 and above the current
			// limit. Otherwise the limit drops to the count, e.g. 7 results round to 8, which is
			// under 10, so the limit becomes 8 and 4 rows are drawn with no button.
			boolean bShowMore = true;
			if(DataStore.maxMostViewedCount >= numberOfCategory || numberOfCategory < 10){
				bShowMore = false;
				DataStore.maxMostViewedCount = numberOfCategory;
			}			
			
			// One row per two places up to the limit; with a limit of 10 and 15 results, items 0
			// to 9 are drawn and the button is added.
			for(int nRowIndex = 0; nRowIndex<DataStore.maxMostViewedCount/2; nRowIndex++){    
				TableRow tableRow = new TableRow(this);
				for (int nColIndex = 0; nColIndex < 2; nColIndex++){						
					int button_Tag = nRowIndex*2+nColIndex;
					// Skips the padding slot from the odd-count rounding, e.g. with 7 results
					// index 7 is skipped and the last row has one cell.
					if(button_Tag >= jArray.length()) continue;
					
					JSONObject objJson = jArray.getJSONObject(button_Tag);    					
					if (!(objJson == null)){
						
						RelativeLayout relativeCellLayout = new RelativeLayout(this);    							
						RelativeLayout.LayoutParams cellLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
						relativeCellLayout.setLayoutParams(cellLayoutParam);    													
						RelativeLayout.LayoutParams ButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (m_nScreenHeight*Constant.SCREEN_HEIGHT_PERCENTAGE));    							
    														
						ImageButton btn = new ImageButton(this);    							
						btn.setBackgroundColor(0x00000000);    			
						btn.setScaleType(ImageView.ScaleType.CENTER_CROP);    			
						btn.setPadding(0, 0, 0, 0);
						Bitmap imageBitmap;						
						String imgURL; 
						// With no thumb the placeholder is shown and the id string becomes the map
						// key, so no image update ever matches that button.
						if(objJson.has("thumb")){		
							imgURL = objJson.getString("thumb"); 
							imageBitmap = ImageCache.getInstance(this).getImage(imgURL);
							if(imageBitmap == null){
								imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);								    								
							}
						}else{
							imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
							imgURL = objJson.getString("id"); 
						}    			
						btn.setImageBitmap(imageBitmap);    			
						btn.setLayoutParams(ButtonLayout);    			
						// The place id doubles as the view id; showView reads it back, and the
						// title's alignment rules below refer to it.
						btn.setId(objJson.getInt("id"));    			
						btn.setTag(objJson.optString("thumb"));    			
						btn.setOnClickListener(new View.OnClickListener(){    				
							public void onClick(View v){    					
								showView(v);    					
							}    			
						});
						
						if(m_pImageButtonMap.containsKey(imgURL)){								
							m_pImageButtonMap.put(imgURL + m_pImageButtonMap.size(), btn);
						}else{
							m_pImageButtonMap.put(imgURL, btn);
						}
						
						RelativeLayout.LayoutParams TextViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);    			
						// Aligning left and bottom edges to the button's id lays the name over the
						// lower edge of the image.
						TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT, objJson.getInt("id"));    			
						TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM, objJson.getInt("id"));    		
						TextView titleTxt = new TextView(this);    			
						titleTxt.setText(objJson.getString("name").toUpperCase());    			
						titleTxt.setLayoutParams(TextViewLayout);    			
						titleTxt.setTextSize(17);    			
						Typeface typeFace1 = Typeface.createFromAsset(getAssets(),"fonts/futura-mdcn-bt-medium.ttf");    			
						titleTxt.setTypeface(typeFace1);    			
						titleTxt.setTextColor(getResources().getColor(R.color.SubTitleColor));    								
						titleTxt.setBackgroundColor(getResources().getColor(R.color.SubTitleBGColor));    			
						titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
										
    			
						relativeCellLayout.addView(btn);    			
						relativeCellLayout.addView(titleTxt);    									    			
						tableRow.addView(relativeCellLayout, tableCellLp);
					}    				
				}    			
				maintableView.addView(tableRow, tableRowLp);    			
			}
			
			// The button is added as the table's last row; createMostViewedDetails removes it
			// before adding a new one.
			if(bShowMore){    				
				Button showMoreButton = new Button(this);    			
				showMoreButton.setText("Show More...");    			
				showMoreButton.setTextColor(0xff496800);
				showMoreButton.setId(SHOW_MORE_BUTTON_ID);
				showMoreButton.setOnClickListener(new View.OnClickListener(){    				
					public void onClick(View v){    					
						showMostViewedDetails();    					
					}    			
				});    			
				maintableView.addView(showMoreButton, tableRowLp);    			
			}
			mainScrollView.addView(maintableView);    			
			bgLayout.addView(mainScrollView);
			
			LinearLayout rl  = (LinearLayout)findViewById(R.id.linearlayoutmostviewed);
			rl.addView(bgLayout);
		}    								
	}
	
	/**
	 * Appends only the newly allowed rows to the table that createMainScrollView built, which must
	 * already exist because it is looked up by id.
	 */
	private void createMostViewedDetails(JSONObject resultObj) throws JSONException, IOException{

    	TableLayout maintableView = (TableLayout)findViewById(BG_MAIN_TABLE_LAYOUT_VIEW_ID);    			    	
    	FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    	maintableView.setLayoutParams(frameLayoutParam);        	
    	maintableView.setStretchAllColumns(true);
    	TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT, 1f);
    	TableRow.LayoutParams tableCellLp = new TableRow.LayoutParams(m_nScreenWidth/2, TableRow.LayoutParams.FILL_PARENT);    		
    			
    	JSONArray jArray = resultObj.getJSONArray("result");
    	if( isNoDataResult(jArray)){			
    		//if NO data,  or result has key as data...
    		this.showAlert(Constant.NO_PLACE_FOUND_MSG);						
    	}else{			    			    		
    		int numberOfCategory = jArray.length();
    		if(numberOfCategory < 1) return;			    			
    		if(jArray.length() == 1) frameLayoutParam.width = m_nScreenWidth/2;
    		if(super.isOdd(numberOfCategory)) numberOfCategory++;												

    		boolean bShowMore = true;
    		// Keeps the limit as raised by showMostViewedDetails before it may be clamped, so that
    		// the start row skips rows already drawn.
    		int mostViewedCount = DataStore.maxMostViewedCount;
    		if(DataStore.maxMostViewedCount >= numberOfCategory || numberOfCategory < 10){
    			bShowMore = false;
    			DataStore.maxMostViewedCount = numberOfCategory;
    		}			

    		// Starts 10 items before the raised limit, e.g. a limit raised to 20 with 15 results
    		// (16 after rounding) clamps to 16 and draws rows 5 to 7, items 10 to 15, with no
    		// further button.
    		for(int nRowIndex = (mostViewedCount-10)/2; nRowIndex<DataStore.maxMostViewedCount/2; nRowIndex++){    
    			TableRow tableRow = new TableRow(this);
    			for (int nColIndex = 0; nColIndex < 2; nColIndex++){						
    				int button_Tag = nRowIndex*2+nColIndex;
    				if(button_Tag >= jArray.length()) continue;

    				JSONObject objJson = jArray.getJSONObject(button_Tag);    					
    				if (!(objJson == null)){

    					RelativeLayout relativeCellLayout = new RelativeLayout(this);    							
    					RelativeLayout.LayoutParams cellLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    					relativeCellLayout.setLayoutParams(cellLayoutParam);    													
    					RelativeLayout.LayoutParams ButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (m_nScreenHeight*Constant.SCREEN_HEIGHT_PERCENTAGE));    							

    					ImageButton btn = new ImageButton(this);    							
    					btn.setBackgroundColor(0x00000000);    			
    					btn.setScaleType(ImageView.ScaleType.CENTER_CROP);    			
    					btn.setPadding(0, 0, 0, 0);
    					Bitmap imageBitmap;						
    					String imgURL; 
    					if(objJson.has("thumb")){		
    						imgURL = objJson.getString("thumb"); 
    						imageBitmap = ImageCache.getInstance(this).getImage(imgURL);
    						if(imageBitmap == null){
    							imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);								    								
    						}
    					}else{
    						imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
    						imgURL = objJson.getString("id"); 
    					}    			
    					btn.setImageBitmap(imageBitmap);    			
    					btn.setLayoutParams(ButtonLayout);    			
    					btn.setId(objJson.getInt("id"));    			
    					btn.setTag(objJson.optString("thumb"));    			
    					btn.setOnClickListener(new View.OnClickListener(){    				
    						public void onClick(View v){    					
    							showView(v);    					
    						}    			
    					});

    					if(m_pImageButtonMap.containsKey(imgURL)){								
    						m_pImageButtonMap.put(imgURL + m_pImageButtonMap.size(), btn);
    					}else{
    						m_pImageButtonMap.put(imgURL, btn);
    					}

    					RelativeLayout.LayoutParams TextViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);    			
    					TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT, objJson.getInt("id"));    			
    					TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM, objJson.getInt("id"));    		
    					TextView titleTxt = new TextView(this);    			
    					titleTxt.setText(objJson.getString("name").toUpperCase());    			
    					titleTxt.setLayoutParams(TextViewLayout);    			
    					titleTxt.setTextSize(17);    			
    					Typeface typeFace1 = Typeface.createFromAsset(getAssets(),"fonts/futura-mdcn-bt-medium.ttf");    			
    					titleTxt.setTypeface(typeFace1);    			
    					titleTxt.setTextColor(getResources().getColor(R.color.SubTitleColor));    								
    					titleTxt.setBackgroundColor(getResources().getColor(R.color.SubTitleBGColor));    			
    					titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);


    					relativeCellLayout.addView(btn);    			
    					relativeCellLayout.addView(titleTxt);    									    			
    					tableRow.addView(relativeCellLayout, tableCellLp);
    				}    				
    			}    			
    			maintableView.addView(tableRow, tableRowLp);    			
    		}

    		if(maintableView != null){
    			// The previous Show More button now sits above the rows just added, so it is
    			// removed and a new one is appended at the bottom if still needed.
    			Button oldShowMoreButton  = (Button) findViewById(SHOW_MORE_BUTTON_ID);
    			if(oldShowMoreButton != null){
    				maintableView.removeView(oldShowMoreButton);    				
    			}
			}
    		
    		if(bShowMore){    				
    			Button showMoreButton = new Button(this);    			
    			showMoreButton.setText("Show More...");    			
    			showMoreButton.setTextColor(0xff496800);
    			showMoreButton.setId(SHOW_MORE_BUTTON_ID);
    			showMoreButton.setOnClickListener(new View.OnClickListener(){    				
    				public void onClick(View v){    					
    					showMostViewedDetails();    					
    				}    			
    			});    			
    			maintableView.addView(showMoreButton, tableRowLp);    			
    		}
    	}	
	}
	
	/**
	 * Raises the limit by 10 before fetching and flags append mode, so getPlaceDetailsByType
	 * routes the result to createMostViewedDetails. When offline only an alert is shown and the
	 * limit is unchanged.
	 */
	private void showMostViewedDetails(){
		try {
			if(isInternetOn()){
				DataStore.maxMostViewedCount += 10;			
				showLoading();				
				isShowMore = true;
				getPlaceDetailsByType();
			}else{
				showAlert("Unable to retrieve data from server, Please check your internet connection and try again...  ");
			}
		} catch (ParseException e) {			
			e.printStackTrace();
		} catch (JSONException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}
	
    /**
     * Passes the tapped place to the details screen through shared preferences, storing the
     * button's id as the place id together with a tag for this source, then finishes this
     * activity.
     */
    private void showView(View v){				
		SharedPreferences settings  = getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Constant.ROUTE_MAP_PREF_PLACE_ID, v.getId());
		editor.putInt(Constant.ROUTE_MAP_PREF_PLACE_TAG, Constant.PLACE_DETAILS_FROM_MOST_VIEWED);
		editor.commit();
		
		Intent intent = new Intent();				
		intent.setClass(this, PlaceDetailsActivity.class);
		startActivity(intent);
		this.finish();    	
    }
	
   @Override
   public void onConfigurationChanged(Configuration newConfig){
   	//Called when you change orientation
       super.onConfigurationChanged(newConfig);        
   }
	
	/**
	 * Sets this activity as the WebCache callback on every call and asks for the cached result
	 * under a fixed key. An error field of 0 means success; any other value shows the web-service
	 * alert.
	 */
	private void getPlaceDetailsByType() throws ParseException, JSONException, IOException{	
		WebCache.callback = this;
		WebApiString = WebCache.PLACE_DETAILS_BY_TYPE + "_getPlacesByType_2";
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString,1);
		if(resultObj != null){
			hideLoading(); 
			if(resultObj.getInt("error") == 0){					
				if(isShowMore){
					createMostViewedDetails(resultObj);
				}else{
					createMainScrollView(resultObj);		
				}							
			}else{					
				showAlert(Constant.WEB_SERVICE_ERROR_MSG);					
			}
	    } else if(m_bIsOfflineMode){
	    	m_bIsOfflineMode = false;
	    	showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");			
		}				
	}
	
	
	/**
	 * Repeats the same request whatever API name is passed in, so a result that was not ready
	 * earlier is drawn now.
	 */
	@Override
	public void onDownloadComplete(String webAPI) {
		try {
			getPlaceDetailsByType();
		} catch (ParseException e) {			
			e.printStackTrace();
		} catch (JSONException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Only a URL that is itself a key is handled; every key containing it, such as suffixed
	 * duplicates, then gets the new bitmap.
	 */
	@Override
	public void onImageDownloadComplete(String url) {
		if(m_pImageButtonMap.containsKey(url)){		
			Bitmap objImage = null;
			try {				
				objImage = ImageCache.getInstance(this).getImage(url);
			} catch (IOException e) {				
				e.printStackTrace();
			}
			if(objImage != null){
				for (String key : m_pImageButtonMap.keySet())
				{					
					if( key.contains(url)){						
						m_pImageButtonMap.get(key).setImageBitmap(objImage);
					}
				}
			}			
		}
	}
	
	@Override
	protected void onDestroy(){		
		super.onDestroy();
	}
	
	@Override
	public void onResume(){
		super.onResume();				
	}
		
	@Override
	public void onPause(){		
		// Persists the values that loadDataValue restores in onCreate, before the base class
		// pauses.
		saveDataValue();		
		super.onPause();
	}
	
	   /**
	    * Menu toggles the shared menu, Back goes through loadingBack and Search starts a search;
	    * true is returned for every key, so the event is treated as handled.
	    */
	   @Override
	   public boolean onKeyUp(int keyCode, KeyEvent event) {
	       if (keyCode == KeyEvent.KEYCODE_MENU){
	       	if(!(DataStore.isMenuShow)){
	       		super.showMenu();
	       	}else{
	       		super.hideMenu();
	       	}
	       }else if (keyCode == KeyEvent.KEYCODE_BACK){
	       	loadingBack();
	       }
	       //Handle Search Button
	       else if(keyCode == KeyEvent.KEYCODE_SEARCH){    			   
	    	   onSearchButtonClicked();     		
	       }    		
	       return true;// true, if they don't want anyone else to also handle it. 
	   }
	   
	   /**
	    * The first Back opens the menu and a Back while the menu is shown asks to exit; either way
	    * a visible loading spinner is hidden.
	    */
	   @Override
	   public void loadingBack(){
	   		if(DataStore.isMenuShow){
	       		showExitAlert();
	       	}else{
	       		super.showMenu();
	       	}
	   		
	   		if(isLoading()) {
	   			super.hideLoading();
			}
	   }
	   	   	   	   	   
}
