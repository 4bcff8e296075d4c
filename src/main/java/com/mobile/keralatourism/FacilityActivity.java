/*
 * Shows the facilities around the currently selected place as a two-column grid of thumbnail
 * tiles, ten tiles at a time with a "Show More..." button for the rest. onCreate and showFacility
 * call getAllFacilities, which asks WebCache for the result under a key built from the place's
 * coordinates and search radius. When a usable result comes back, a delayed Runnable either builds
 * the whole screen (createMainScrollView) or appends rows to the existing table (createFacility),
 * chosen by isShowMore. The paging size lives in the shared static DataStore.maxFaciltyCount: it
 * grows by 10 per "Show More" tap and is reset to 10 when going back. Thumbnails load
 * asynchronously: each tile's button is kept in m_pImageButtonMap, and onImageDownloadComplete
 * swaps in the real bitmap when ImageCache reports the URL.
 */
package com.mobile.keralatourism;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

public class FacilityActivity extends BaseActivity implements WebCacheInterface, ImageCacheInterface {
	
	/**
	 * View ids are set in code so later calls can find and remove or reuse these views with
	 * findViewById; the scroll view is also given this id.
	 */
	public static final int BG_MAIN_RELATIVE_LAYOUT_VIEW_ID = 12639;
	/**
	 * createFacility looks up the table by this id to append more rows without rebuilding the
	 * screen.
	 */
	public static final int BG_MAIN_TABLE_LAYOUT_VIEW_ID	= 30639;
	/**
	 * Lets createFacility find and remove the previous "Show More..." button, so only one stays at
	 * the bottom of the table.
	 */
	public static final int SHOW_MORE_BUTTON_ID	= 30439;
	
	
	/**
	 * Set in onCreate when there is no connection; getAllFacilities clears it after showing the
	 * network alert, so that alert appears at most once per offline start.
	 */
	public boolean m_bIsOfflineMode = false;
	/**
	 * Maps a thumbnail URL (or the facility id text when there is no thumbnail) to the button
	 * showing it; duplicate keys get the map size appended, e.g. "u" already present with 3
	 * entries gives key "u3".
	 */
	public HashMap<String, ImageButton>	m_pImageButtonMap = new HashMap<String, ImageButton>();
	
	/**
	 * Cache key of the latest facilities request; onDownloadComplete compares incoming keys
	 * against it.
	 */
	public String WebApiString = "";
	/**
	 * False builds the grid from scratch, true appends rows to the existing table; only onCreate
	 * sets it back to false.
	 */
	boolean isShowMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facility);
        super.createMenu();
       	// Registered before any thumbnail is requested, so ImageCache's download callbacks reach
       	// onImageDownloadComplete.
       	ImageCache.callback = this;
       	DataStore.m_bIsFromThumb = true;
    	isShowMore=false;
    	
       	//Restore Data Values
       	loadDataValue();
       	
       	// Without a connection no loading indicator is shown; the flag lets getAllFacilities alert
       	// once if nothing is cached.
       	if (!isInternetOn())
       	{
       		m_bIsOfflineMode = true;
       	}
       	else
       	{
       		// Show progress bar
       		showLoading();
       	}
        
       	
       	//Method to create new RelativeLayout and add this to the Main LinearLayout
       	try {
       		
       		// Errors are only printed; the screen then stays without a grid.
       		getAllFacilities();

        } catch (ParseException e) {
           e.printStackTrace();
        } catch (JSONException e) {
           e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
		}
    }
    
  //Method to create new RelativeLayout and its underlying structure with Header
    private void createMainScrollView(JSONObject resultObj) throws JSONException, IOException
	{
		//return the RelativeLayout with the same ID if it exists 
    	RelativeLayout tempBgLayout = (RelativeLayout)findViewById(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);
    	// Removing the old container keeps a second build, such as after onDownloadComplete, from
    	// stacking a duplicate grid.
    	if(tempBgLayout != null)
    	{
	    	//remove already existing RelativeLayout from the main LinearLayout
    		LinearLayout rl = (LinearLayout)findViewById(R.id.LinearLayoutFacility);
    		rl.removeView(tempBgLayout);
    	}
    	
    	//Define a new RelativeLayout and add it to the main LinearLayout
    	RelativeLayout bgLayout = new RelativeLayout(this);
    	RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	bgLayout.setLayoutParams(bgLayoutParam);
    	bgLayout.setId(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);
    	
    	//Define Header
    	int topBar = (int) (m_nScreenHeight * 0.08);
    	RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	TextView txtCategoryName = new TextView (this);
    	txtCategoryName.setText("FACILITY");       	
		txtCategoryName.setLayoutParams(buttonRelativeLayout);
		txtCategoryName.setTextSize(17);
		buttonRelativeLayout.topMargin =(int) (topBar * 0.5);
		buttonRelativeLayout.leftMargin =10;
		txtCategoryName.setLayoutParams(buttonRelativeLayout);
		txtCategoryName.setTextColor(getResources().getColor(R.color.TitleColor));
		txtCategoryName.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));
		txtCategoryName.setPadding(0, 0, 0, 0);
		txtCategoryName.setGravity(Gravity.LEFT);
    	bgLayout.addView(txtCategoryName);	
    	
    	//add new scrollView to the RelativeLayout
    	ScrollView mainScrollView = new ScrollView(this);
    	
    	// The scroll area takes the remaining 92%; on an 800 px screen it is 736 px high with a
    	// top margin of 64 plus Constant.TOP_MARGIN_VALUE.
    	RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,(int)(m_nScreenHeight*0.92));
    	mainScrollViewParam.topMargin = m_nScreenHeight - (int)(m_nScreenHeight*0.92) + Constant.TOP_MARGIN_VALUE;
    	mainScrollView.setLayoutParams(mainScrollViewParam);
    	mainScrollView.setBackgroundColor(0x584C41);
    	mainScrollView.setId(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);
    	
    	//disable over-scroll effects where the platform supports it
    	try{
    	// Looked up by reflection so the code still runs where View has no setOverScrollMode; any
    	// failure is swallowed and the default behaviour remains.
    	Method  setOverScrollMode = View.class.getMethod("setOverScrollMode", Integer.TYPE);
    	  if (setOverScrollMode != null){
    	    setOverScrollMode.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
    	    }
    	  }
    	  catch (NoSuchMethodException e ) { }
    	  catch (InvocationTargetException e) {  }
    	  catch (IllegalAccessException e)       {  }
    	 
    	//Define a new TableLayout and add it to the ScrollView
    	TableLayout maintableView = new TableLayout (this);
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
		maintableView.setLayoutParams(frameLayoutParam);
		maintableView.setStretchAllColumns(true);
		maintableView.setId(BG_MAIN_TABLE_LAYOUT_VIEW_ID);
		
		TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, 1.0f);
		// Each cell is half the screen width, giving exactly two columns per row.
		TableRow.LayoutParams tableCellLp = new TableRow.LayoutParams(m_nScreenWidth/2, LayoutParams.FILL_PARENT);
			
		// now create some cells for the grid
		
		// parse JSONobject to JSONArray
        JSONArray jArray = resultObj.getJSONArray("result");
		// A "key" field on the first element marks a no-result answer; an empty array makes
		// getJSONObject(0) throw JSONException, which the caller's Runnable catches.
		if (jArray.getJSONObject(0).has("key"))
		{
			showAlert(Constant.NO_FACILITY_FOUND_MSG+DataStore.m_nSelectedPlaceName);
		}
		else
		{
			  int numberOfFacility = jArray.length();
				if (numberOfFacility >= 1)
				{		
					if (numberOfFacility == 1)
					{
						// A single facility gets a half-width table so its tile keeps the same
						// size as in a two-column grid.
						frameLayoutParam.width=m_nScreenWidth/2;
					}
					// Rounding up to an even count makes count/2 rows cover every item; e.g. 7
					// becomes 8, giving 4 rows with the last row holding one tile.
					if(super.isOdd(numberOfFacility))
					{
						numberOfFacility = numberOfFacility + 1;
					}
					boolean bShowMore = true;
					// Paging stops when the requested count already covers all items or there are
					// fewer than 10; the count is then clamped to the real (even) total. E.g. 25
					// items with maxFaciltyCount 10: 26 > 10 and 26 >= 10, so 5 rows (tiles 0 to
					// 9) plus a "Show More..." button.
					if(DataStore.maxFaciltyCount >= numberOfFacility || numberOfFacility<10)
					{
						bShowMore = false;
						DataStore.maxFaciltyCount = numberOfFacility;
					}
					for(int nRowIndex = 0; nRowIndex < DataStore.maxFaciltyCount/2; nRowIndex++)
					{
						TableRow tableRow = new TableRow(this);
						for(int nColIndex = 0; nColIndex < 2; nColIndex++)
						{
							ImageButton btn;
							int button_Tag = nRowIndex*2 + nColIndex;
							// Guards the padded last cell when the total was rounded up from an
							// odd number.
							if (button_Tag < jArray.length())
							{
								JSONObject objJson = jArray.getJSONObject(button_Tag);
			    							
								if (objJson != null)
								{
									RelativeLayout relativeCellLayout = new RelativeLayout(this);
									RelativeLayout.LayoutParams cellLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
									relativeCellLayout.setLayoutParams(cellLayoutParam);
									relativeCellLayout.setBackgroundColor(Color.RED);
									
									// Tile height is 30% of the screen height regardless of width.
									RelativeLayout.LayoutParams ButtonLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,(int) (m_nScreenHeight * 0.3));
									btn = new ImageButton(this);
									btn.setScaleType(ImageButton.ScaleType.CENTER_CROP);
									btn.setPadding(0, 0, 0, 0);
									String imgURL = "";
									Bitmap imageBitmap;
									if(objJson.has("thumb"))
									{
										imgURL=objJson.getString("thumb");
										// A cached bitmap is used at once; otherwise a placeholder
										// is shown until onImageDownloadComplete replaces it.
										imageBitmap = ImageCache.getInstance(this).getImage(imgURL);
										if(imageBitmap==null)
											imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
									}
									else
									{
										imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
										// Without a thumbnail the id becomes the map key, so the
										// placeholder button is still tracked.
										imgURL=objJson.getString("id");
									}
									
									btn.setImageBitmap(imageBitmap);
									btn.setLayoutParams(ButtonLayout);
									// The facility id doubles as the view id, which showView reads
									// and the caption's layout rules align to.
									btn.setId(objJson.getInt("id"));
									btn.setTag(objJson.getString("name"));
									btn.setOnClickListener(new OnClickListener() {
										
										public void onClick(View v) {
											showView(v);
										}
									});
									
									// Duplicate thumbnail URLs get a suffixed key so every button
									// sharing an image is kept and later updated.
									if(m_pImageButtonMap.containsKey(imgURL))
									{
										m_pImageButtonMap.put(imgURL + m_pImageButtonMap.size(), btn); 
									}
									else
									{
										m_pImageButtonMap.put(imgURL, btn);
									}
									
									RelativeLayout.LayoutParams TextViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
									// Aligning to the button's left and bottom edges overlays the
									// caption on the lower edge of the thumbnail.
									TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT,objJson.getInt("id"));
									TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM,objJson.getInt("id"));
									TextView titleTxt = new TextView (this);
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
						} // inner for loop
						maintableView.addView(tableRow, tableRowLp);
					} // outer for loop
					
					if(bShowMore == true)
					{
						Button showMoreButton = new Button(this);
						showMoreButton.setText("Show More...");
						showMoreButton.setTextColor(0xFF496800);
						showMoreButton.setId(SHOW_MORE_BUTTON_ID);
						
						showMoreButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showFacility();
							}
						});
						maintableView.addView(showMoreButton,tableRowLp);
						
					}
					
					mainScrollView.addView(maintableView);
					bgLayout.addView(mainScrollView);
					
					LinearLayout rl = (LinearLayout)findViewById(R.id.LinearLayoutFacility);
					// Only attached when at least one facility exists; with zero items nothing new
					// is added.
					rl.addView(bgLayout);
				}
		}
}
	    	    
	/**
	 * Appends the rows for the newly requested page to the table built by createMainScrollView,
	 * then moves the "Show More..." button below them.
	 */
	private void createFacility(JSONObject resultObj) throws JSONException, IOException
	{
		TableLayout maintableView = (TableLayout)findViewById(BG_MAIN_TABLE_LAYOUT_VIEW_ID);
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  
		maintableView.setLayoutParams(frameLayoutParam);
		maintableView.setStretchAllColumns(true);
		
		TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, 1.0f);
		TableRow.LayoutParams tableCellLp = new TableRow.LayoutParams(m_nScreenWidth/2, LayoutParams.FILL_PARENT);
			
		// now create some cells for the grid
		
		// parse JSONobject to JSONArray
        JSONArray jArray = resultObj.getJSONArray("result");
		if (jArray.getJSONObject(0).has("key"))
		{
			showAlert(Constant.NO_FACILITY_FOUND_MSG+DataStore.m_nSelectedPlaceName);
		}
		else
		{
			int numberOfFacility = jArray.length(); 
			if (numberOfFacility >= 1)
			{
				if (numberOfFacility == 1)
				{
					frameLayoutParam.width=m_nScreenWidth/2;
				} 
				if(super.isOdd(numberOfFacility))
				{
					numberOfFacility = numberOfFacility + 1;
				}
				boolean bShowMore = true;
				// The count before clamping is kept because it marks where the new rows start.
				int facilityCount = DataStore.maxFaciltyCount;
				if(DataStore.maxFaciltyCount >= numberOfFacility || numberOfFacility<10)
				{
					bShowMore = false;
					DataStore.maxFaciltyCount = numberOfFacility;
				}
				
				// only add the rows beyond the ones already shown
				for(int nRowIndex = (facilityCount-10)/2; nRowIndex < DataStore.maxFaciltyCount/2; nRowIndex++)
				{
					TableRow tableRow = new TableRow(this);
					for(int nColIndex = 0; nColIndex < 2; nColIndex++)
					{
						ImageButton btn;
						int button_Tag = nRowIndex*2 + nColIndex;
						
						if (button_Tag < jArray.length())
						{
							JSONObject objJson = jArray.getJSONObject(button_Tag);  
		    							
							if (objJson != null)
							{
								RelativeLayout relativeCellLayout = new RelativeLayout(this);
								RelativeLayout.LayoutParams cellLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
								relativeCellLayout.setLayoutParams(cellLayoutParam);
								relativeCellLayout.setBackgroundColor(Color.RED);
								
								RelativeLayout.LayoutParams ButtonLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,(int) (m_nScreenHeight * 0.3));
								btn = new ImageButton(this);
								btn.setScaleType(ImageButton.ScaleType.CENTER_CROP);
								btn.setPadding(0, 0, 0, 0);
								String imgURL = ""; 
								Bitmap imageBitmap;
								if(objJson.has("thumb"))
								{
									imgURL=objJson.getString("thumb");
									imageBitmap = ImageCache.getInstance(this).getImage(imgURL);
									if(imageBitmap==null)
										imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
								}
								else
								{
									imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
									imgURL=objJson.getString("id");
								}
								
								btn.setImageBitmap(imageBitmap);
								btn.setLayoutParams(ButtonLayout);
								btn.setId(objJson.getInt("id"));
								btn.setTag(objJson.getString("name"));
								btn.setOnClickListener(new OnClickListener() {
									
									public void onClick(View v) {
										showView(v);
									}
								});
								
								if(m_pImageButtonMap.containsKey(imgURL))
								{
									m_pImageButtonMap.put(imgURL + m_pImageButtonMap.size(), btn); 
								}
								else
								{
									m_pImageButtonMap.put(imgURL, btn);
								}
								
								RelativeLayout.LayoutParams TextViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT,objJson.getInt("id"));
								TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM,objJson.getInt("id"));
								TextView titleTxt = new TextView (this);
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
					} // inner for loop
					maintableView.addView(tableRow, tableRowLp);
				} // outer for loop
				
				if(maintableView != null)
				{
					// Removed before the new rows decide whether a button is still needed;
					// otherwise the old one would stay above the added rows.
					Button oldShowMoreButton = (Button)findViewById(SHOW_MORE_BUTTON_ID);
					if(oldShowMoreButton != null)
					{
						maintableView.removeView(oldShowMoreButton);
					}
				}
				
				if(bShowMore == true)
				{
					Button showMoreButton = new Button(this);
					showMoreButton.setText("Show More...");
					showMoreButton.setTextColor(0xFF496800);
					showMoreButton.setId(SHOW_MORE_BUTTON_ID);
					
					showMoreButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showFacility();
						}
					});
					maintableView.addView(showMoreButton,tableRowLp);
				}
				
			}
		}
	}
	
	/**
	 * Raises the page size by 10 before fetching, so the following createFacility builds exactly
	 * the next ten tiles; offline, the count is left unchanged and an alert is shown.
	 */
	private void showFacility()
	{
		try {
			if(isInternetOn())
			{
				DataStore.maxFaciltyCount+=10;
				
				// Show progress bar
	       		showLoading();
				
				//isShowMore flag for Show more options
	       		isShowMore = true;
				getAllFacilities();
			}
			else
			{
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
	 * The button id is the facility id and its tag the name; both go through DataStore to
	 * FacilityByIdActivity, whose page count is reset to 10 here.
	 */
	private void showView(View v)
    {
	 //navigate user to a View Class based on the button id
 		int viewTag = v.getId(); 
 		
 		DataStore.maxFacilityByIdCount=10;
		DataStore.m_nSelectedFacilityId = viewTag;
           DataStore.m_nSelectedFacilityName = v.getTag().toString().toUpperCase();
           Intent intent = new Intent();
		intent.setClass(this,  FacilityByIdActivity.class);
		startActivity(intent);
		// Finishing removes this screen, so returning later rebuilds it from onCreate.
		finish();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
	}
	
	/**
	 * Every key release is consumed by returning true; menu toggles the shared menu, back goes
	 * through loadingBack, search calls onSearchButtonClicked.
	 */
	@Override public boolean onKeyUp (int keyCode, KeyEvent event)
	{
		// check if the right key was pressed
		if (keyCode == KeyEvent.KEYCODE_MENU) 
		{			
			if(!DataStore.isMenuShow)
        	{
				super.showMenu();
        	}
        	else
        	{
        		super.hideMenu();
        	}
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			loadingBack();
		}
		else if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			onSearchButtonClicked();
		}
		return true;
	}
	
	@Override
	public void loadingBack()
	{
		// While the menu is open, back shows the exit prompt instead of navigating.
		if(DataStore.isMenuShow)
    	{
			super.showExitAlert();
    	}
    	else
    	{
    		// Reset so the next visit starts again at the first page of ten.
    		DataStore.maxFaciltyCount = 10;
    		Intent intent = new Intent();
			intent.setClass(this, PlaceDetailsActivity.class);
			startActivity(intent);
			finish();
    	}
	}
	
	private void getAllFacilities() throws ParseException, JSONException, IOException
	{
		//1008 - Get all facilities
		WebCache.callback = this;
        // Coordinates and radius are part of the key, so each place gets its own cached result.
        WebApiString = (WebCache.ALL_FACILITY + "_getFacilities"  + "_" + DataStore.m_pPlaceLatitude + "_" + DataStore.m_pPlaceLongitude + "_" + Constant.DISTANCE_CIRCLE);
        JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString,1);
	    
        if(resultObj != null)
		{
        	// A non-zero "error" field shows the web-service alert and draws nothing.
        	if(resultObj.getInt("error")==0)
        	{
        		Handler handler = new Handler(); 
                Runnable r = new Runnable() { 
                  public void run() {
               	   try 
               	   {
               		   showLoading();
               		   // isShowMore picks between appending rows and building the screen from
               		   // scratch.
               		   if(isShowMore)
           			{
               		   createFacility(resultObj);
           			}
               		else
           			{
               		   createMainScrollView(resultObj);
           			}
               		   hideLoading();
               	} catch (JSONException e) {
					e.printStackTrace();
					hideLoading();
               	} catch (IOException e) {
					e.printStackTrace();
               	}
         
               	   
                  } 
                };  
                // Drawing is deferred 100 ms on this thread's Handler, letting the loading
                // indicator display before the views are built.
                handler.postDelayed(r, 100);
        	}
        	else
        	{
        		showAlert(Constant.WEB_SERVICE_ERROR_MSG);
        	}
		}
        else if(m_bIsOfflineMode)
        {
        	m_bIsOfflineMode = false;
        	showAlert(Constant.NETWORK_ERROR_MSG);
        }
	}

	@Override
	public void onDownloadComplete(String webAPI) {
		// The key strings are compared with ==, so only the same String object as WebApiString
		// triggers a redraw.
		if(WebApiString == webAPI)
		{
			// Web Cache request got some data now do visualization
			try {
				getAllFacilities();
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
	public void onImageDownloadComplete(String url) {
		
		// The exact URL must be a key, then every key containing it, including suffixed
		// duplicates, gets the same bitmap.
		if(m_pImageButtonMap.containsKey(url))
		{
			Bitmap objImage = null;
			try {
				objImage = ImageCache.getInstance(this).getImage(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(objImage != null)
			{
				for(String key : m_pImageButtonMap.keySet())
				{
					if(key.contains(url))
					{
						m_pImageButtonMap.get(key).setImageBitmap(objImage);
					}
				}
			}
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
		super.onResume();
	}

	@Override
	public void onPause()
	{
		//Save Data Values
       	saveDataValue();
       	super.onPause();
	}
	
	
}
