/*
 * Shows the facilities of the selected facility category as a two-column grid of image buttons,
 * drawn in pages of ten with a "Show More..." button. getFacilitiesById reads the result for a key
 * built from DataStore values from WebCache, and on success posts a runnable that either builds
 * the whole page (createMainScrollView) or appends rows to the existing table
 * (createFacilityById), depending on isShowMore. WebCache and ImageCache call back into this
 * activity: a finished data download reruns the fetch, and a finished image download swaps the
 * bitmap into the buttons tracked in m_pImageButtonMap. DataStore.maxFacilityByIdCount is the
 * shared item limit that both builders read and clamp. Tapping a cell stores the item id in
 * DataStore and opens FacilityDetailsActivity.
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
import android.view.ViewGroup;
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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityByIdActivity extends BaseActivity implements WebCacheInterface, ImageCacheInterface 
{
	/**
	 * View ids assigned in code so later passes can find these views with findViewById; this one
	 * is how createMainScrollView finds and removes the previous page.
	 */
	public final static int BG_MAIN_RELATIVE_LAYOUT_VIEW_ID = 13639;
	/**
	 * Lets createFacilityById locate the table built by createMainScrollView and append rows to
	 * it.
	 */
	public final static int BG_MAIN_TABLE_LAYOUT_VIEW_ID = 40639;
	/**
	 * Lets createFacilityById find and remove the old "Show More..." button before it appends new
	 * rows.
	 */
	public final static int SHOW_MORE_BUTTON_ID = 40439;
	
	/**
	 * Set in onCreate when there is no connection, and cleared in getFacilitiesById after the
	 * network alert has been shown once.
	 */
	public boolean m_bIsOfflineMode = false;
	/**
	 * Key passed to WebCache; it changes with the selected facility id, the place coordinates and
	 * the distance circle.
	 */
	public String WebApiString = "";
	/**
	 * Maps each button's thumbnail URL, or its id string when it has no thumbnail, to the button,
	 * so image downloads that finish later can update it.
	 */
	public HashMap<String, ImageButton> m_pImageButtonMap = new HashMap<String, ImageButton>();
	/**
	 * Chooses between appending rows and rebuilding the whole page in the runnable posted by
	 * getFacilitiesById; only showFacilityByIdDetails sets it to true.
	 */
	boolean isShowMore = false; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facility_by_id);
		super.createMenu();
		DataStore.m_bIsFromThumb = true;
		isShowMore = false;
		// Registers this activity so that finished image downloads reach onImageDownloadComplete.
		ImageCache.callback = this;
		
		loadDataValue();
		
		//-----check for offline mode
		if(!isInternetOn())
		{
			// Offline mode still calls getFacilitiesById below, so cached data can still be shown;
			// the flag only decides whether a missing result raises an alert.
			m_bIsOfflineMode = true;
		}
		else
		{
			showLoading();
		}
		
		try {
			// Builds the page at once if the data is already cached; otherwise onDownloadComplete
			// calls this again later.
			getFacilitiesById();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the whole page: a title, then a scroll view holding a table of two cells per row,
	 * with up to maxFacilityByIdCount items and a "Show More..." button when more are left.
	 */
	private void createMainScrollView(JSONObject resultObj) throws JSONException, IOException
	{
		//delete old facility by id details programatically
		RelativeLayout tempBgLayout = (RelativeLayout) this.findViewById(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);
		// A page left from an earlier pass is removed first, so a rebuild does not stack a second
		// grid under the first.
		if(tempBgLayout != null)
		{
    		LinearLayout rl = (LinearLayout)findViewById(R.id.linearlayoutFacilityById);
	       	rl.removeView(tempBgLayout);
		}
		
		//-----Background definition
		RelativeLayout bgLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		bgLayout.setLayoutParams(bgLayoutParam);
		bgLayout.setId(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);
		
		//-----Facility ID Category Name definition
		int topBar = (int)(m_nScreenHeight * 0.08);
		RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextView txtCategoryName = new TextView(this);
		txtCategoryName.setText(DataStore.m_nSelectedFacilityName);
		txtCategoryName.setTextSize(17);
		buttonRelativeLayout.topMargin = (int) (topBar * 0.5);
		buttonRelativeLayout.leftMargin = 10;
		txtCategoryName.setLayoutParams(buttonRelativeLayout);
		txtCategoryName.setTextColor((getResources().getColor(R.color.TitleColor)));
		txtCategoryName.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));
		txtCategoryName.setPadding(0,0,0,0);
		txtCategoryName.setGravity(Gravity.LEFT);
		
		bgLayout.addView(txtCategoryName);

		//-----Main Scroll Layout definition
		ScrollView mainScrollView = new ScrollView(this);
		RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(m_nScreenHeight * 0.92));
		// The scroll view takes 92% of the height and starts below the remaining 8% plus
		// Constant.TOP_MARGIN_VALUE; at 800 px it is 736 px tall with a margin of 64 plus that
		// constant.
		mainScrollViewParam.topMargin = m_nScreenHeight - (int)(m_nScreenHeight * 0.92) + Constant.TOP_MARGIN_VALUE;
		mainScrollView.setLayoutParams(mainScrollViewParam);
		mainScrollView.setBackgroundColor(0x584C41);
		mainScrollView.setId(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);
		try 
		{
			// Looked up by reflection so platforms without setOverScrollMode simply skip it; every
			// failure is caught and ignored.
			Method setOverScrollMode = mainScrollView.getClass().getMethod("setOverScrollMode", int.class);  
			if (setOverScrollMode != null) 
			{
				try 
				{
					setOverScrollMode.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
				} 
				catch (InvocationTargetException e) 
				{                                
				} 
				catch (IllegalAccessException e) 
				{
				}
			}
		} 
		catch (NoSuchMethodException e) 
		{
		}
		
		//Facility by ID definition
		TableLayout maintableView = new TableLayout(this);
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		maintableView.setLayoutParams(frameLayoutParam);
		maintableView.setStretchAllColumns(true);
		maintableView.setId(BG_MAIN_TABLE_LAYOUT_VIEW_ID);
		
		TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f);
		// Each cell is half the screen width, so a row holds exactly two cells.
		TableRow.LayoutParams tableCellLp = new TableRow.LayoutParams(m_nScreenWidth / 2, TableLayout.LayoutParams.MATCH_PARENT);
		
		boolean bShowMore = true;
		JSONArray jArray = resultObj.getJSONArray("result");
		int numberOfCategory = jArray.length();	
		// An empty result array builds nothing and adds no view to the page.
		if(numberOfCategory >= 1)
		{
			if(jArray.length() == 1)
			{
				// With a single item the table is narrowed to half the screen, matching the one
				// cell.
				frameLayoutParam.width = m_nScreenWidth / 2;
			}
			//-- check for odd number
			if(super.isOdd(numberOfCategory))
			{
				// Rounding up to even makes count/2 rows cover an odd last item; for 7 items it
				// becomes 8, giving 4 rows, and the missing eighth cell is skipped by the bounds
				// check below.
				numberOfCategory = numberOfCategory + 1;
			}
			
			//-- if total number is less than 10 then show all 
			if(DataStore.maxFacilityByIdCount >= numberOfCategory || numberOfCategory < 10)
			{
				bShowMore = false;
				DataStore.maxFacilityByIdCount = numberOfCategory;
			}
			
			//create View
			int nRowIndex = 0;
			for(nRowIndex = 0; nRowIndex < (DataStore.maxFacilityByIdCount/2); nRowIndex++)
			{
				TableRow tableRow = new TableRow(this);
				
				int nColIndex = 0;
				for(nColIndex = 0; nColIndex < 2; nColIndex++)
				{
				   	// Row-major index into the result array: row 2, column 1 gives item 5.
				   	int button_Tag = (nRowIndex*2) + nColIndex;
				   	if(button_Tag < jArray.length())
					{
						JSONObject objJson = jArray.getJSONObject(button_Tag);
						if(objJson != null)
						{ 
							RelativeLayout relativeCellLayout = new RelativeLayout(this);
							RelativeLayout.LayoutParams cellLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
							relativeCellLayout.setLayoutParams(cellLayoutParam);
							relativeCellLayout.setBackgroundColor(Color.RED);
							
							//define image button
							RelativeLayout.LayoutParams ButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(m_nScreenHeight * 0.30));
							ImageButton btn = new ImageButton(this);
							btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
							btn.setPadding(0,0,0,0);
							Bitmap imageBitmap = null;
							String imgURL = "";
							if(objJson.has("thumb"))
							{
							    imgURL = objJson.getString("thumb");
								// A thumbnail that is not yet cached falls back to the
								// placeholder; onImageDownloadComplete replaces it once the
								// download ends.
								imageBitmap = ImageCache.getInstance(this).getImage(imgURL);
								if(imageBitmap == null)
								{
									imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
								}
							}
							else
							{
								imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
							    // With no thumbnail the map key is the item id, so no image
							    // callback will match this button.
							    imgURL = objJson.getString("id");
							}
							btn.setImageBitmap(imageBitmap);
							btn.setLayoutParams(ButtonLayout);
							// The item id becomes the button's view id; showView reads it back,
							// and the title's alignment rules below refer to it.
							btn.setId(objJson.getInt("id"));
							// optString gives an empty string when the item has no thumbnail.
							btn.setTag(objJson.optString("thumb")); 
							btn.setOnClickListener(new View.OnClickListener() 
					        {
								@Override
								public void onClick(View v) 
								{
									showView(v);
								}
							});
								
							//create hash table of buttons
							if(m_pImageButtonMap.containsKey(imgURL))
							{
								// A repeated URL is stored under the URL plus the current map
								// size, so the earlier button keeps its entry; with 3 entries, a
								// second button for "u" goes under "u3". onImageDownloadComplete
								// matches these by substring.
								m_pImageButtonMap.put(imgURL + m_pImageButtonMap.size(), btn);
							}
							else
							{
								m_pImageButtonMap.put(imgURL, btn);		
							}
							
							//text title for button
							RelativeLayout.LayoutParams TextViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							// Aligning to the button's left and bottom edges lays the title strip
							// over the lower part of the image.
							TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT, objJson.getInt("id"));
							TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM, objJson.getInt("id"));
							
							TextView titleTxt = new TextView(this);
							titleTxt.setText(objJson.getString("name").toUpperCase());
							titleTxt.setLayoutParams(TextViewLayout);
							titleTxt.setTextSize(17);
							Typeface typeFace1 = Typeface.createFromAsset(getAssets(), "fonts/futura-mdcn-bt-medium.ttf");
							titleTxt.setTypeface(typeFace1);
							titleTxt.setTextColor(getResources().getColor(R.color.SubTitleColor));
							titleTxt.setBackgroundColor(getResources().getColor(R.color.SubTitleBGColor));
							titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
			
							relativeCellLayout.addView(btn);
							relativeCellLayout.addView(titleTxt);
							
							tableRow.addView(relativeCellLayout, tableCellLp);
						}
					}						
				}
				maintableView.addView(tableRow, tableRowLp);	
			}
			
			//-----show more button
			if(bShowMore)
			{
				Button showMoreButton = new Button(this);
				showMoreButton.setText("Show More...");
				showMoreButton.setTextColor(0xFF496800);
				showMoreButton.setId(SHOW_MORE_BUTTON_ID); 
				showMoreButton.setOnClickListener(new View.OnClickListener() 
		        {
					@Override
					public void onClick(View v) 
					{
						showFacilityByIdDetails();
					}
				});
				// Added as the last child, so it sits under the grid; createFacilityById removes
				// it and adds it again after the rows it appends.
				maintableView.addView(showMoreButton, tableRowLp);	
			}
			
			//add facility by id to main scroll view
			mainScrollView.addView(maintableView);
				
			//add main scroll view to bg layout
			bgLayout.addView(mainScrollView);
			
			//add bg layout to page layout
			LinearLayout rl = (LinearLayout)findViewById(R.id.linearlayoutFacilityById);
			rl.addView(bgLayout);
		}
	}	
	
    /**
     * Appends the next page of rows to the table built by createMainScrollView; that table must
     * already exist, because it is used without a null check.
     */
    private void createFacilityById(JSONObject resultObj) throws JSONException, IOException
    {
		//Facility by ID definition
		TableLayout maintableView = (TableLayout) this.findViewById(BG_MAIN_TABLE_LAYOUT_VIEW_ID);
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		maintableView.setLayoutParams(frameLayoutParam);
		maintableView.setStretchAllColumns(true);
		
		TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f);
		TableRow.LayoutParams tableCellLp = new TableRow.LayoutParams(m_nScreenWidth / 2, TableLayout.LayoutParams.MATCH_PARENT);
		
		boolean bShowMore = true;
		JSONArray jArray = resultObj.getJSONArray("result");
		int numberOfCategory = jArray.length();	
		if(numberOfCategory >= 1)
		{
			if(jArray.length() == 1)
			{
				frameLayoutParam.width = m_nScreenWidth / 2;
			}
			//-- check for odd number
			if(super.isOdd(numberOfCategory))
			{
				numberOfCategory = numberOfCategory + 1;
			}
			
			//-- if total number is less than 10 then show all 
			int facilityByIdCount = DataStore.maxFacilityByIdCount;
			if(DataStore.maxFacilityByIdCount >= numberOfCategory || numberOfCategory < 10)
			{
				bShowMore = false;
				DataStore.maxFacilityByIdCount = numberOfCategory;
			}
			
			//create View, starting after the rows already shown
			int nRowIndex = (facilityByIdCount - 10)/2;
			for(; nRowIndex < (DataStore.maxFacilityByIdCount/2); nRowIndex++)
			{
				TableRow tableRow = new TableRow(this);
				
				int nColIndex = 0;
				for(nColIndex = 0; nColIndex < 2; nColIndex++)
				{
				   	int button_Tag = (nRowIndex*2) + nColIndex;
				   	if(button_Tag < jArray.length())
					{
						JSONObject objJson = jArray.getJSONObject(button_Tag);
						if(objJson != null)
						{ 
							RelativeLayout relativeCellLayout = new RelativeLayout(this);
							RelativeLayout.LayoutParams cellLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
							relativeCellLayout.setLayoutParams(cellLayoutParam);
							relativeCellLayout.setBackgroundColor(Color.RED);
							
							//define image button
							RelativeLayout.LayoutParams ButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(m_nScreenHeight * 0.30));
							ImageButton btn = new ImageButton(this);
							btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
							btn.setPadding(0,0,0,0);
							Bitmap imageBitmap = null;
							String imgURL = "";
							if(objJson.has("thumb"))
							{
							    imgURL = objJson.getString("thumb");
								imageBitmap = ImageCache.getInstance(this).getImage(imgURL);
								if(imageBitmap == null)
								{
									imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
								}
							}
							else
							{
								imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
							    imgURL = objJson.getString("id");
							}
							btn.setImageBitmap(imageBitmap);
							btn.setLayoutParams(ButtonLayout);
							btn.setId(objJson.getInt("id"));
							btn.setTag(objJson.optString("thumb")); 
							btn.setOnClickListener(new View.OnClickListener() 
					        {
								@Override
								public void onClick(View v) 
								{
									showView(v);
								}
							});
								
							//create hash table of buttons
							if(m_pImageButtonMap.containsKey(imgURL))
							{
								m_pImageButtonMap.put(imgURL + m_pImageButtonMap.size(), btn);
							}
							else
							{
								m_pImageButtonMap.put(imgURL, btn);		
							}
							
							//text title for button
							RelativeLayout.LayoutParams TextViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT, objJson.getInt("id"));
							TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM, objJson.getInt("id"));
							
							TextView titleTxt = new TextView(this);
							titleTxt.setText(objJson.getString("name").toUpperCase());
							titleTxt.setLayoutParams(TextViewLayout);
							titleTxt.setTextSize(17);
							Typeface typeFace1 = Typeface.createFromAsset(getAssets(), "fonts/futura-mdcn-bt-medium.ttf");
							titleTxt.setTypeface(typeFace1);
							titleTxt.setTextColor(getResources().getColor(R.color.SubTitleColor));
							titleTxt.setBackgroundColor(getResources().getColor(R.color.SubTitleBGColor));
							titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
			
							relativeCellLayout.addView(btn);
							relativeCellLayout.addView(titleTxt);
							
							tableRow.addView(relativeCellLayout, tableCellLp);
						}
					}						
				}
				maintableView.addView(tableRow, tableRowLp);	
			}
			
			//remove show more button
			if(maintableView != null)
			{
				// The old button is removed before the new rows are added, so a button added
				// afterwards stays the last child, and none remains once every item is shown.
				Button oldShowMoreButton = (Button) this.findViewById(SHOW_MORE_BUTTON_ID);
				if(oldShowMoreButton != null)
				{
					maintableView.removeView(oldShowMoreButton);
				}
			}
				
			//-----show more button
			if(bShowMore)
			{
				Button showMoreButton = new Button(this);
				showMoreButton.setText("Show More...");
				showMoreButton.setTextColor(0xFF496800);
				showMoreButton.setId(SHOW_MORE_BUTTON_ID); 
				showMoreButton.setOnClickListener(new View.OnClickListener() 
		        {
					@Override
					public void onClick(View v) 
					{
						showFacilityByIdDetails();
					}
				});
				maintableView.addView(showMoreButton, tableRowLp);	
			}
		}
    }
	
	/**
	 * Raises the limit by ten and fetches again with isShowMore set; offline it only shows an
	 * alert and leaves the limit as it was.
	 */
	private void showFacilityByIdDetails() 
	{
		try 
		{
			if(isInternetOn())
			{
				DataStore.maxFacilityByIdCount = DataStore.maxFacilityByIdCount + 10;
				showLoading();
				isShowMore = true;
				getFacilitiesById();
			}
			else
			{
				showAlert("Unable to retrieve data from server, Please check your internet connection and try again...  ");
			}
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	private void showView(View v) 
	{
		// The button's view id is the item id set while building the cell.
		int viewTag = v.getId();
		DataStore.selectedFacilityServiceId = viewTag;

		//go to facility details
		Intent intent = new Intent();
		intent.setClass(this, FacilityDetailsActivity.class);
		startActivity(intent);
		// finish removes this screen, so going back from the details screen does not return here.
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{  
		super.onConfigurationChanged(newConfig);  
	}  

	private void getFacilitiesById() throws ParseException, JSONException, IOException
	{
		// Registering here makes a finished download call onDownloadComplete, which runs this
		// method again.
		WebCache.callback = this;			
		WebApiString = WebCache.FACILITY_BY_ID + "_getFacilitiesById" + "_" + DataStore.m_nSelectedFacilityId + "_" + DataStore.m_pPlaceLatitude + "_" + DataStore.m_pPlaceLongitude + "_" + Constant.DISTANCE_CIRCLE;
		// A null result is handled below. Online, nothing more happens until the download callback
		// arrives; offline, an alert is shown.
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);
		if(resultObj != null)
		{
			int nErrorCode = resultObj.getInt("error");
			if (nErrorCode == 0)
			{
				//create interface for the facility list
				Handler handler= new Handler();    
				// Building is posted to run 100 ms later on this thread's handler instead of
				// running right away; isShowMore is read when the runnable runs.
				Runnable r = new Runnable() 
				{
				    public void run() 
				    {
				    	try
				    	{
				    		showLoading();
				    		
				    		if(isShowMore)
				    		{
				    			createFacilityById(resultObj);
				    		}
				    		else
				    		{
				    			createMainScrollView(resultObj);
				    		}
				    		
				    		hideLoading();
						} 
				    	catch (JSONException e) 
				    	{
							e.printStackTrace();
							hideLoading();
						}
				    	catch (IOException e) 
						{
							e.printStackTrace();
						}
				    }
				};
				handler.postDelayed(r, 100);			
			}
			else
			{
				// A nonzero error code from the service gives a generic error alert and no grid.
				hideLoading();
				showAlert(Constant.WEB_SERVICE_ERROR_MSG);
			}
		}
		else if(m_bIsOfflineMode)
		{
			// Clearing the flag limits the network alert to the first missing result in offline
			// mode.
			m_bIsOfflineMode = false;
			showAlert(Constant.NETWORK_ERROR_MSG);
		}
	}

	/**
	 * The API name passed in is ignored; the fetch is rerun, and it now reads the downloaded data
	 * from the cache.
	 */
	@Override
	public void onDownloadComplete(String webAPI) 
	{
		try
		{
			getFacilitiesById();
    	} 
		catch (ParseException e) 
    	{
			e.printStackTrace();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Finds every button waiting for this URL and shows the downloaded image.
	 */
	@Override
	public void onImageDownloadComplete(String url)
	{			
		//update image button
		if(m_pImageButtonMap.containsKey(url))
		{
			Bitmap objImage = null;
			try 
			{
				objImage = ImageCache.getInstance(this).getImage(url);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			if(objImage != null)
			{
				Set<String> keys = m_pImageButtonMap.keySet();
				for (String key : keys) 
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
		// Saves values through the base class before the activity is paused.
		this.saveDataValue();
		super.onPause();
	}

	/**
	 * Returns true for every key, so all key-up events stop here, including unhandled ones.
	 */
	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			onSearchButtonClicked();
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			this.loadingBack();
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			if(DataStore.isMenuShow == false)
			{
				super.showMenu();
			}
			else
			{
				super.hideMenu();
			}
		}
		return true;
	}
	
	/**
	 * With the menu open, Back asks whether to exit; otherwise it resets DataStore.maxFaciltyCount
	 * to 10 and returns to FacilityActivity, finishing this screen.
	 */
	@Override
	public void loadingBack()
	{
		if(DataStore.isMenuShow)
		{
			showExitAlert();
		}
		else
		{
			DataStore.maxFaciltyCount = 10;
			//go to facility services categories
			Intent intent = new Intent();
			intent.setClass(this, FacilityActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
