/*
 * Shows the places of one category as a two-column grid of image buttons, each with its name laid
 * over the bottom of the image, and pages through them ten at a time. onCreate and
 * showMorePlaceDetails call getPlaceByCategory, which asks WebCache for the category's data. On a
 * hit it posts a task that builds the whole screen with createMainScrollView, or appends rows with
 * createPlaceByCategory once a Show More click has set isShowMore. On a miss it waits for
 * onDownloadComplete to run the same fetch again, while onImageDownloadComplete swaps placeholder
 * pictures for downloaded thumbnails through m_pImageButtonMap. DataStore.maxCategoryCount is the
 * shared page limit: showMorePlaceDetails raises it by ten before fetching, and the builders cap
 * or read it to decide which rows to draw.
 */
package com.mobile.keralatourism;

import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceByCategoryActivity extends BaseActivity implements WebCacheInterface, ImageCacheInterface {
	
	/**
	 * View ids set on the built views so later calls can find them with findViewById: the outer
	 * layout for removal, the table for appending rows, and the Show More button for replacing it.
	 */
	public static final int 				BG_MAIN_RELATIVE_LAYOUT_VIEW_ID		= 9639;
	public static final int 				BG_MAIN_TABLE_LAYOUT_VIEW_ID			= 20639;
	public static final int 				SHOW_MORE_BUTTON_ID						= 20439;
	TableLayout										newTableView;
	/**
	 * Set in onCreate when there is no network, so a cache miss in getPlaceByCategory shows the
	 * network alert instead of waiting for a download; cleared once that alert is shown, so it
	 * appears a single time.
	 */
	public boolean 								m_bIsOfflineMode						= false;
	/**
	 * Cache key of the current request, built in getPlaceByCategory and checked by
	 * onDownloadComplete.
	 */
	public String 	      					WebApiString								= "";
	ArrayList<JSONObject> 	 				m_PlaceList									= new ArrayList<JSONObject>();
	/**
	 * Image buttons keyed by thumbnail URL, or by place id when there is no thumbnail; a repeated
	 * URL gets the current map size appended, e.g. a tile with "x.jpg" added to a map of 5 entries
	 * that already holds "x.jpg" is stored as "x.jpg5", so every tile sharing an image stays
	 * reachable.
	 */
	public HashMap<String, ImageButton>	m_pImageButtonMap = new HashMap<String, ImageButton>();
	/**
	 * False builds the full screen, true appends a page to the existing table; only onCreate
	 * resets it, so after the first Show More every later build appends.
	 */
	boolean isShowMore 						= false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_by_category);
		super.createMenu();
		DataStore.m_bIsFromThumb=true;
		isShowMore = false;
		// Paired with saveDataValue, which onPause calls.
		loadDataValue();
		// Registers this activity so onImageDownloadComplete receives finished thumbnail
		// downloads.
		ImageCache.callback			= PlaceByCategoryActivity.this;
		if( isInternetOn() == false ){
			m_bIsOfflineMode		= true;
		} else {
			// The posted build task in getPlaceByCategory hides this indicator again.
			showLoading();
		}
		try {
			getPlaceByCategory();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Builds the first page from scratch: it drops any earlier outer layout, adds the category
	 * title from preferences, then a scroll view holding a table of tiles two per row, plus a Show
	 * More button when more data remains. Nothing is attached to LinearLayout123 when the result
	 * has no data.
	 */
	private void createMainScrollView(JSONObject resultObj) throws JSONException, IOException
	{
		// Check for any view with the background id  
		RelativeLayout temBgLayout =  (RelativeLayout)findViewById(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID); 
		// If the view is alredy created remove if from the view group
		if( temBgLayout != null ) {
			LinearLayout rl	= (LinearLayout)findViewById( R.id.LinearLayout123 );      
			rl.removeView( temBgLayout );
		}
		
		RelativeLayout bgLayout		= new RelativeLayout( this );

		RelativeLayout.LayoutParams bgLayoutParam		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );

		bgLayout.setLayoutParams(bgLayoutParam);
		
		bgLayout.setId(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);
		
		// The title sits half of an 8% top band below the top, e.g. on an 800-pixel-high screen
		// topBar is 64 and the margin is 32.
		int topBar		= (int)( m_nScreenHeight* 0.08 );
		RelativeLayout.LayoutParams buttonRelativeLayout	=  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonRelativeLayout.topMargin = (int)(topBar*0.5);
		buttonRelativeLayout.leftMargin = 10;
		SharedPreferences settings 	= getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		TextView txtCategoryName = new TextView(this);	
		txtCategoryName.setText( settings.getString(Constant.ROUTE_MAP_PREF_CAT_NAME, ""));
		txtCategoryName.setTextSize(17);
		txtCategoryName.setGravity(Gravity.LEFT);
		txtCategoryName.setLayoutParams(buttonRelativeLayout);
		txtCategoryName.setPadding(0, 0, 0, 0);
		txtCategoryName.setTextColor(getResources().getColor(R.color.TitleColor));
		txtCategoryName.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));
		bgLayout.addView(txtCategoryName);		
		
		
		ScrollView mainScrollView		= new ScrollView( this );
		// The scroll view takes 92% of the height and starts below the remaining 8% plus
		// Constant.TOP_MARGIN_VALUE; on an 800-pixel screen it is 736 pixels tall with a top
		// margin of 64 plus that constant.
		RelativeLayout.LayoutParams mainScrollViewParam		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)( m_nScreenHeight*0.92 ));
		mainScrollViewParam.topMargin = ( m_nScreenHeight-(int)( m_nScreenHeight*0.92)+Constant.TOP_MARGIN_VALUE );
		mainScrollView.setLayoutParams( mainScrollViewParam );
		mainScrollView.setBackgroundColor(0x584C41);
		mainScrollView.setId(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);
		try {
			// setOverScrollMode is looked up by reflection so the code still runs where the method
			// does not exist; a missing method or a failed call just leaves the default
			// over-scroll behaviour.
			Method method	= ScrollView.class.getMethod("setOverScrollMode", int.class);
			if( method != null ) {
				// invoke it
				try {
					method.invoke(mainScrollView, ScrollView.OVER_SCROLL_NEVER);
				} catch (InvocationTargetException e) {
				} catch (IllegalAccessException e) {
				}
			}
		} catch (NoSuchMethodException e) {
		}		
		/**
		 * Create the dynamic Table layout to add the content
		 */
		TableLayout maintableView		= new TableLayout(this);
		FrameLayout.LayoutParams frameLayoutParam		= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT  );
		maintableView.setLayoutParams(frameLayoutParam);
		maintableView.setStretchAllColumns(true);
		maintableView.setId(BG_MAIN_TABLE_LAYOUT_VIEW_ID);
		
		TableLayout.LayoutParams tableRowLp		= new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.FILL_PARENT, 1f);
		// Each cell is half the screen wide, which gives the two columns.
		TableRow.LayoutParams tableCellLp		= new TableRow.LayoutParams(m_nScreenWidth/2, 
				TableRow.LayoutParams.FILL_PARENT );
		
		JSONArray jArray        			= resultObj.getJSONArray("result");
		
		// An empty array, or an object with "key" as the first element, marks a server-side
		// failure.
		if(isNoDataResult(jArray))
		{
			showAlert("No data received, unable to get data from server. Please try after sometime. ");
		}
		else
		{
			int numberOfCategory			= jArray.length();
			if( numberOfCategory < 1 )
			{
			} 
			else
			{
			    boolean bShowMore					= true;
				// A single result narrows the table to half width so the lone tile keeps its
				// column size.
				if( jArray.length() == 1 ) {
					frameLayoutParam.width	= m_nScreenWidth/2;
				}
				// Rounds an odd count up so rows of two cover every item, e.g. 7 items become 8
				// slots in 4 rows, and the button_Tag check below leaves the last cell empty.
				if( isOdd( numberOfCategory ) )	numberOfCategory++;
				// Show More stays on only when there are at least 10 slots and they exceed the
				// current limit; otherwise the limit becomes the slot count. E.g. limit 10 with 23
				// items (24 slots) draws 5 rows and a Show More button, while 8 items set the
				// limit to 8 and draw 4 rows.
				if( !(DataStore.maxCategoryCount < numberOfCategory &&  numberOfCategory >= 10 )  ) {
					bShowMore			= false;
					DataStore.maxCategoryCount	= numberOfCategory;
				} 
				
				
				// Rows follow the page limit, not the data length, so only maxCategoryCount/2 rows
				// are drawn on the first page.
				for( int nRowIndex = 0; nRowIndex < (DataStore.maxCategoryCount/2); nRowIndex++ ) {
					
					TableRow tableRow				= new TableRow(this);
					
					for( int nColIndex = 0; nColIndex < 2; nColIndex++ ) { 
						// Position of the item in the result array for this row and column, e.g.
						// row 2, column 1 is item 5.
						int button_Tag					= (nRowIndex*2+nColIndex); 
						if( button_Tag < jArray.length() ){
							JSONObject objJson		= jArray.getJSONObject(button_Tag);
							if( objJson != null ) {
								/**
								 * Creating a Layout for the Cell
								 */
								RelativeLayout relativeCellLayout		= new RelativeLayout( this );
								RelativeLayout.LayoutParams cellLayoutParam		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
								relativeCellLayout.setLayoutParams( cellLayoutParam );
								/**
								 * Creating Button object for the Cell
								 */
								RelativeLayout.LayoutParams ButtonLayout		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)( m_nScreenHeight*Constant.SCREEN_HEIGHT_PERCENTAGE));
								
								ImageButton btn		= new ImageButton( this );
								btn.setBackgroundColor( Color.TRANSPARENT );
								btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
								btn.setPadding(0, 0, 0, 0);
								String imgURL;
								Bitmap imageBitmap;
								// With a thumbnail, the cached image is used if present, otherwise
								// the no_image placeholder until onImageDownloadComplete replaces
								// it; without one, the place id becomes the map key.
								if( objJson.has("thumb") ) {
									imgURL			= objJson.getString("thumb");
									imageBitmap = ImageCache.getInstance(this).getImage(imgURL);
									if( imageBitmap == null )		imageBitmap	= BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
								} else {
									imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
									imgURL			= objJson.getString("id");
								}
								
								// When memory has run out, the build ends here, before bgLayout is
								// attached, so no grid is shown.
								if( DataStore.m_bIsOutOfMemory )	return;
								btn.setImageBitmap(imageBitmap);
								btn.setLayoutParams( ButtonLayout );
								// The place id doubles as the view id: showView reads it to pick
								// the place, and the title overlay aligns to it.
								btn.setId(objJson.getInt("id"));
								btn.setTag( objJson.optString("thumb") );
								btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									               showView(v);
									 }
								});
								if( m_pImageButtonMap.containsKey( imgURL ) ){
									m_pImageButtonMap.put(imgURL + m_pImageButtonMap.size(), btn);
								} else {
									m_pImageButtonMap.put(imgURL, btn);
								}
								
								/**
								 * Creating a Text Overlay for the Button
								 */
								RelativeLayout.LayoutParams TextViewLayout		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								// Aligns the title to the left and bottom edges of the button with
								// this id, so the name overlays the lower edge of the image.
								TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT,objJson.getInt("id"));
								TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM,objJson.getInt("id"));
								TextView titleTxt			=new TextView(this);
								titleTxt.setText( objJson.getString("name").toUpperCase() );
								Typeface typeFace1 = Typeface.createFromAsset(getAssets(),"fonts/futura-mdcn-bt-medium.ttf");
								titleTxt.setTypeface(typeFace1);
								titleTxt.setTextColor(getResources().getColor(R.color.SubTitleColor));
								titleTxt.setBackgroundColor( getResources().getColor(R.color.SubTitleBGColor ) );
								titleTxt.setLayoutParams( TextViewLayout );
								titleTxt.setTextSize(17);												
								// This replaces the resource background set above with a
								// semi-transparent black strip.
								titleTxt.setBackgroundColor(0x7D000000);
								titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
								
								
								relativeCellLayout.addView(btn);
								relativeCellLayout.addView(titleTxt);
								
								/**
								  * Adding the Relative Layout to the Table Cell
								  */
								tableRow.addView(relativeCellLayout, tableCellLp);
								
							}
							
						}
					}
					/**
					 * tableRowLp sets the height and the width of the TableRow Control.
					 */
					maintableView.addView(tableRow,tableRowLp);
				} 
					
				// Added as the last child of the table; createPlaceByCategory finds it by
				// SHOW_MORE_BUTTON_ID and removes it before adding a new one.
				if( bShowMore ){
					Button showMoreButton	= new Button(this);
					showMoreButton.setText("Show More...");
					showMoreButton.setId(SHOW_MORE_BUTTON_ID);
					
					showMoreButton.setTextColor(0xFF496800);
					showMoreButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showMorePlaceDetails( );
						} 
					});
					maintableView.addView( showMoreButton, tableRowLp );
				}
				/**
				 * adding the dynamic Table View to parent scroll view.
				 */
				mainScrollView.addView(maintableView);
				bgLayout.addView( mainScrollView );
				LinearLayout rl	= (LinearLayout)findViewById( R.id.LinearLayout123 );
				// The whole screen is attached only here, after every tile is built.
				rl.addView(bgLayout);
			}
			
		}
	}
	
	/**
	 * Appends the next page of tiles to the table built by createMainScrollView, so that method
	 * must have run first: the table is looked up by id and used without a null check. The full
	 * result array is read again, and only rows past those already drawn are added.
	 */
	private void createPlaceByCategory(JSONObject resultObj) throws JSONException, IOException
	{
		// Find the table layout created earlier
		TableLayout maintableView		= (TableLayout)findViewById(BG_MAIN_TABLE_LAYOUT_VIEW_ID);
		FrameLayout.LayoutParams frameLayoutParam		= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT  );
		maintableView.setLayoutParams(frameLayoutParam);
		maintableView.setStretchAllColumns(true);
		
		TableLayout.LayoutParams tableRowLp		= new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.FILL_PARENT, 1f);
		TableRow.LayoutParams tableCellLp		= new TableRow.LayoutParams(m_nScreenWidth/2, 
				TableRow.LayoutParams.FILL_PARENT );
		
		JSONArray jArray        			= resultObj.getJSONArray("result");
		
		if(isNoDataResult(jArray))
		{
			showAlert("No data received, unable to get data from server. Please try after sometime. ");
		}
		else
		{
			int numberOfCategory			= jArray.length();
			if( numberOfCategory < 1 )
			{
			} 
			else
			{
			    boolean bShowMore					= true;
				if( jArray.length() == 1 ) {
					frameLayoutParam.width	= m_nScreenWidth/2;
				}
				if( isOdd( numberOfCategory ) )	numberOfCategory++;
				// categoryCount keeps the limit before any shrinking; minus the 10 added by
				// showMorePlaceDetails, it is the number of items already drawn. E.g. a limit
				// raised from 10 to 20 with 24 slots draws rows 5 to 9 (items 10 to 19) and keeps
				// Show More; a later raise to 30 shrinks the limit to 24 and draws rows 10 and 11.
				int categoryCount = DataStore.maxCategoryCount;
				// The same rule as in createMainScrollView, written as its negation: no Show More
				// when the raised limit already covers the slots or there are fewer than 10, and
				// the limit becomes the slot count.
				if( DataStore.maxCategoryCount >= numberOfCategory  || numberOfCategory < 10 ) {
					bShowMore			= false;
					DataStore.maxCategoryCount	= numberOfCategory;
				}
				
				categoryCount = categoryCount - 10;
				for( int nRowIndex = categoryCount / 2; nRowIndex < (DataStore.maxCategoryCount/2); nRowIndex++ ) {
					
					TableRow tableRow				= new TableRow(this);
					
					for( int nColIndex = 0; nColIndex < 2; nColIndex++ ) { 
						int button_Tag					= (nRowIndex*2+nColIndex); 
						if( button_Tag < jArray.length() ){
							JSONObject objJson		= jArray.getJSONObject(button_Tag);
							if( objJson != null ) {
								/**
								 * Creating a Layout for the Cell
								 */
								RelativeLayout relativeCellLayout		= new RelativeLayout( this );
								RelativeLayout.LayoutParams cellLayoutParam		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
								relativeCellLayout.setLayoutParams( cellLayoutParam );
								/**
								 * Creating Button object for the Cell
								 */
								RelativeLayout.LayoutParams ButtonLayout		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)( m_nScreenHeight*Constant.SCREEN_HEIGHT_PERCENTAGE));
								
								ImageButton btn		= new ImageButton( this );
								btn.setBackgroundColor( Color.TRANSPARENT );
								btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
								btn.setPadding(0, 0, 0, 0);
								String imgURL;
								Bitmap imageBitmap;
								if( objJson.has("thumb") ) {
									imgURL			= objJson.getString("thumb");
									imageBitmap = ImageCache.getInstance(this).getImage(imgURL);
									if( imageBitmap == null )		imageBitmap	= BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
								} else {
									imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
									imgURL			= objJson.getString("id");
								}
								// Ends at once when memory has run out; rows appended so far stay
								// in the table.
								if( DataStore.m_bIsOutOfMemory )	return;
								btn.setImageBitmap(imageBitmap);
								btn.setLayoutParams( ButtonLayout );
								btn.setId(objJson.getInt("id"));
								btn.setTag( objJson.optString("thumb") );
								btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
									               showView(v);
									 }
								});
								
								
								if( m_pImageButtonMap.containsKey( imgURL ) ){
									m_pImageButtonMap.put(imgURL + m_pImageButtonMap.size(), btn);
								} else {
									m_pImageButtonMap.put(imgURL, btn);
								}
								/**
								 * Creating a Text Overlay for the Button
								 */
								RelativeLayout.LayoutParams TextViewLayout		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT,objJson.getInt("id"));
								TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM,objJson.getInt("id"));
								TextView titleTxt			=new TextView(this);
								titleTxt.setText( objJson.getString("name").toUpperCase() );
								Typeface typeFace1 = Typeface.createFromAsset(getAssets(),"fonts/futura-mdcn-bt-medium.ttf");
								titleTxt.setTypeface(typeFace1);
								titleTxt.setTextColor(getResources().getColor(R.color.SubTitleColor));
								titleTxt.setBackgroundColor( getResources().getColor(R.color.SubTitleBGColor ) );
								titleTxt.setLayoutParams( TextViewLayout );
								titleTxt.setTextSize(17);												
								titleTxt.setBackgroundColor(0x7D000000);
								titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
								
								
								relativeCellLayout.addView(btn);
								relativeCellLayout.addView(titleTxt);
								
								/**
								  * Adding the Relative Layout to the Table Cell
								  */
								tableRow.addView(relativeCellLayout, tableCellLp);
								
							}
							
						}
					}
					/**
					 * tableRowLp sets the height and the width of the TableRow Control.
					 */
					maintableView.addView(tableRow,tableRowLp);
				} 
				// The old button was the table's last child before this page's rows, so removing
				// it now keeps the rows contiguous and puts the new button at the end.
				if( maintableView != null ) {
					final Button oldShowMoreButton = (Button) findViewById(SHOW_MORE_BUTTON_ID);
					if( oldShowMoreButton != null )	maintableView.removeView(oldShowMoreButton);
				}
				
				if( bShowMore ){
					Button showMoreButton	= new Button(this);
					showMoreButton.setText("Show More...");
					showMoreButton.setTextColor(0xFF496800);
					showMoreButton.setId(SHOW_MORE_BUTTON_ID);
					showMoreButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showMorePlaceDetails( );
						}
					});
					maintableView.addView( showMoreButton, tableRowLp );
				}
			}
			
		}
	}
	
	/**
	 * Raises the page limit by ten before fetching, and createPlaceByCategory subtracts that ten
	 * to find where the previous page ended; without a connection it only alerts, and the limit
	 * stays unchanged.
	 */
	private void showMorePlaceDetails()
	{
		try {
			if( isInternetOn() ){
				DataStore.maxCategoryCount	= DataStore.maxCategoryCount + 10;	//incrementing 10 categories
				showLoading();
				isShowMore = true;
				getPlaceByCategory( );
			} else {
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
	
	private void showView(View v) {
		SharedPreferences settings 	= getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The button id is the place id set by the builders; the tag value marks the details
		// screen as opened from a category.
		editor.putInt(Constant.ROUTE_MAP_PREF_PLACE_ID, v.getId());
		editor.putInt(Constant.ROUTE_MAP_PREF_PLACE_TAG, Constant.PLACE_DETAILS_FROM_CATEGORY);
		// commit writes synchronously, so both values are stored before the next activity starts.
		editor.commit();

		Intent intent=new Intent();
		intent.setClass(this, PlaceDetailsActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Reads the data for the category id saved in preferences (0 if none) from WebCache under a
	 * key built from that id. A cached, error-free result schedules the view build and an error
	 * code shows the service error. A null result shows the network alert once in offline mode;
	 * otherwise it waits for onDownloadComplete to call this again.
	 */
	private void getPlaceByCategory() throws ParseException, JSONException, IOException
	{
		// Registered before the request, so a download started by this call reports back to
		// onDownloadComplete here.
		WebCache.callback			= this;
		SharedPreferences settings 	= getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, MODE_PRIVATE);
		settings.edit();
		WebApiString		= WebCache.PLACE_BY_CATEGORY + "_getPlacesCategories_" + settings.getInt(Constant.ROUTE_MAP_PREF_CAT_ID, 0);
		final JSONObject resultObj		= WebCache.getWebDataForAPI(WebApiString, 1);
		if( resultObj != null ) {
			if( resultObj.getInt("error") == 0 ) {
				// A Handler created this way posts to the looper of the calling thread.
				Handler handler		= new Handler();
				Runnable r			= new Runnable() {
					@Override
					public void run() {
						try {
							showLoading();
							// Appends a page after a Show More click, otherwise rebuilds the whole
							// screen.
							if( isShowMore ) {
								createPlaceByCategory(resultObj);
							} else {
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
				// build the views shortly after the data is available
				handler.postDelayed(r, 100);
			} else {
				showAlert(Constant.WEB_SERVICE_ERROR_MSG);
			}
		} else if( m_bIsOfflineMode ) {
			m_bIsOfflineMode		= false;
			showAlert(Constant.NETWORK_ERROR_MSG);
		}
	}
	
	@Override
	public void onDownloadComplete(String webAPI) {
		// Reference comparison: it matches when the callback receives the same String object this
		// activity stored in WebApiString and passed to WebCache.
		if(WebApiString == webAPI){
			try {
				getPlaceByCategory(); 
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
		// Only URLs registered by a builder are handled; the loop then sets the image on every key
		// containing the URL, which also reaches the size-suffixed duplicate keys.
		if( m_pImageButtonMap.containsKey( url ) ){
			Bitmap objImage;
			try {
				objImage = ImageCache.getInstance(this).getImage(url);
				if( objImage != null ) {
					for (String key : m_pImageButtonMap.keySet()) {
						if(key.contains( url )) {
							(m_pImageButtonMap.get(key)).setImageBitmap( objImage );
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the VM to run garbage collection once the activity is destroyed.
		System.gc();
	}
	
	@Override
	public void onResume(){
		super.onResume(); 
	}
	
	@Override
	public void onPause(){
		// Saves state before the base class pauses; onCreate reads it back through loadDataValue.
		saveDataValue();
		super.onPause();
	}
	
	/**
	 * Consumes every key release by returning true: Search opens search, Back goes through
	 * loadingBack, and Menu shows or hides the menu according to DataStore.isMenuShow.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_SEARCH ) {
			onSearchButtonClicked();
        } else if( keyCode == KeyEvent.KEYCODE_BACK ) {
           loadingBack();
        } else if( keyCode == KeyEvent.KEYCODE_MENU){
        	if(!DataStore.isMenuShow){
				super.showMenu();
				
        	}
        	else{
        		super.hideMenu();
        	}
        }
		return( true );
	}
	
	/**
	 * With the menu open, Back asks whether to exit; otherwise it returns to CategoryActivity and
	 * closes this screen.
	 */
	@Override
	public void loadingBack() {
		if( DataStore.isMenuShow ){
			showExitAlert();
		}
		else{
			Intent intent=new Intent();
			intent.setClass(this, CategoryActivity.class);
			startActivity(intent);
			finish();
		}
		
	}

}
