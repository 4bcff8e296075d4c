/*
 * Shows a two-column grid of top rated places read from a web API, with a Show More button that
 * reveals further places in steps of ten. onCreate calls getPlaceDetailsByType, which asks
 * WebCache for the result; a runnable posted from there builds the grid with createMainScrollView,
 * or after Show More appends rows with createTopRatedDetails, chosen by isShowMore.
 * DataStore.maxTopRatedCount is the shared count of places to show, and both builders read and
 * update it. Each image button is registered in m_pImageButtonMap so onImageDownloadComplete can
 * swap its placeholder once ImageCache has the picture. Tapping a button hands the place id to
 * PlaceDetailsActivity.
 */
package com.mobile.keralatourism;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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

/**
 * Implements both cache callbacks: WebCache reports a finished API download through
 * onDownloadComplete, and ImageCache reports a finished picture through onImageDownloadComplete;
 * onCreate and getPlaceDetailsByType register this activity as each callback.
 */
public class TopRatedActivity extends BaseActivity implements WebCacheInterface, ImageCacheInterface {
	/**
	 * View id of the outer layout, so a rebuild can find and remove the previous one; the scroll
	 * view is given the same id.
	 */
	public static final int BG_MAIN_RELATIVE_LAYOUT_VIEW_ID = 10639;
	/**
	 * View id of the grid table, which createTopRatedDetails looks up to append rows.
	 */
	public static final int BG_MAIN_TABLE_LAYOUT_VIEW_ID = 50639; 
	/**
	 * View id of the Show More button, used to remove it before a new one is added at the end of
	 * the table.
	 */
	public static final int SHOW_MORE_BUTTON_ID = 50439; 
	/**
	 * Set in onCreate when there is no connection, and cleared in getPlaceDetailsByType once the
	 * connection alert has been shown.
	 */
	public boolean m_bIsOfflineMode = false;
	public String WebApiString = "";
	/**
	 * Maps an image URL, or the place id when there is no thumb, to the button that shows it; a
	 * repeated key gets the map size appended.
	 */
	public HashMap<String,ImageButton> m_pImageButtonMap = new HashMap<String, ImageButton>();

	/**
	 * Picks what the posted runnable builds: false rebuilds the grid, true appends rows; only
	 * showMoreTopRatedDetails sets it to true.
	 */
	boolean isShowMore = false;
	
	/**
	 * Sets up the screen and starts the first fetch; isShowMore is reset so the first result
	 * builds the grid from scratch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_rated);
		
		super.createMenu();
		loadDataValue();
		DataStore.m_bIsFromThumb = true;
		isShowMore = false;
		// Routes image download notices to this activity's onImageDownloadComplete.
		ImageCache.callback = this;
		// Offline, no spinner is shown, but the fetch still runs, so any result WebCache returns
		// is shown and a null result gives the connection alert.
		if (!isInternetOn()) {
			m_bIsOfflineMode = true;
		}
		else {
			showLoading();
		}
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

	
	// Builds the title and the scrollable grid of top rated places.
	private void createMainScrollView(JSONObject resultObj) throws JSONException, IOException {

		// A rebuild first removes the previous outer layout, found by its id, so grids do not pile
		// up.
		RelativeLayout tempBgLayout = (RelativeLayout) findViewById(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);
		if (tempBgLayout != null) {
			LinearLayout rl = (LinearLayout)findViewById(R.id.linearlayouttoprated);
			rl.removeView(tempBgLayout);
		}
		
		RelativeLayout bgLayout = new RelativeLayout(this);
		LayoutParams bgLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		bgLayout.setLayoutParams(bgLayoutParam);
		bgLayout.setId(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);
		
		// The top bar is 8% of the screen height; at 800 px that is 64, so the title sits 32 px
		// down.
		int topBar = (int)(m_nScreenHeight * 0.08);
		LayoutParams buttonRelativeLayout = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		TextView txtCategoryName = new TextView(this);
		txtCategoryName.setText("TOP RATED PLACES");
		txtCategoryName.setTextSize(17);
		
		buttonRelativeLayout.topMargin = (int)(topBar*0.5);
		buttonRelativeLayout.leftMargin = 10;
		txtCategoryName.setLayoutParams(buttonRelativeLayout);
		
		txtCategoryName.setTextColor( getResources().getColor(R.color.TitleColor) );
		txtCategoryName.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));
		txtCategoryName.setPadding(0, 0, 0, 0);
		txtCategoryName.setGravity(Gravity.LEFT);
		
		bgLayout.addView(txtCategoryName);
		
		
		
		ScrollView mainScrollView = new ScrollView(this);
		LayoutParams mainScrollViewParam = new LayoutParams(LayoutParams.FILL_PARENT,(int)(m_nScreenHeight*0.92));
		// The scroll area is 92% of the height and starts below the remaining 8% plus
		// Constant.TOP_MARGIN_VALUE; at 800 px it is 736 tall, with a top margin of 64 plus that
		// constant.
		mainScrollViewParam.topMargin  = m_nScreenHeight - (int)(m_nScreenHeight*0.92) + Constant.TOP_MARGIN_VALUE; 
		mainScrollView.setLayoutParams(mainScrollViewParam);	
		// The alpha byte is zero, so the background is fully transparent.
		mainScrollView.setBackgroundColor(0x00584C41);
		mainScrollView.setId(BG_MAIN_RELATIVE_LAYOUT_VIEW_ID);
		try {
		    // Looked up by reflection so older platforms without the method still work.
		    Method overscrollBounceMethod = mainScrollView.getClass().getMethod("setOverScrollMode", 
		         int.class);

		    if (overscrollBounceMethod != null) {
		        try {
		            // Hide OverScroll Glow
		            overscrollBounceMethod.invoke(mainScrollView,
		            		android.view.View.OVER_SCROLL_NEVER);
		        } catch (InvocationTargetException e) {
		            // Over-scroll mode is left unchanged.
		        } catch (IllegalAccessException e) {
		            // Over-scroll mode is left unchanged.
		        }
		    }

		} catch (NoSuchMethodException e) {
		    // Over-scroll mode is not supported here.
	    }
		
		
		TableLayout maintableView = new TableLayout(this);		
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		maintableView.setLayoutParams(frameLayoutParam);
		maintableView.setStretchAllColumns(true);
		// The id lets createTopRatedDetails find this table later and append to it.
		maintableView.setId(BG_MAIN_TABLE_LAYOUT_VIEW_ID);
				
		TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1.0f);
		// Each cell is half the screen wide, which gives two columns.
		TableRow.LayoutParams tableCellLp = new TableRow.LayoutParams(m_nScreenWidth / 2,LayoutParams.FILL_PARENT);

		JSONArray jArray = null;
		jArray = resultObj.getJSONArray("result");
		
		// No element, or a "key" field in the first, is taken as the server reporting no data.
		if(isNoDataResult(jArray)) {
			showAlert(Constant.NO_PLACE_FOUND_MSG);
			return;
		}
		int numberOfCategory = jArray.length();

		if (numberOfCategory < 1)
			return;
		
		// A single place would otherwise stretch across the full width; narrowing the table keeps
		// it at cell size.
		if(jArray.length() == 1) {
			frameLayoutParam.width = m_nScreenWidth / 2;
		}
		// Rounding an odd count up makes count / 2 rows cover the last item; 7 places become 8,
		// giving 4 rows, and the empty eighth cell is skipped by the bounds check in the loop.
		if(isOdd(numberOfCategory)) {
			numberOfCategory ++;
		}
		// Show More appears only when there are at least 10 places and more of them than
		// maxTopRatedCount; otherwise every place is shown and the count is set to the rounded
		// total. For 25 places (26 after rounding) and a count of 10, 5 rows are built and the
		// button is added.
		boolean bShowMore = true;
		if(DataStore.maxTopRatedCount >= numberOfCategory || numberOfCategory < 10){
			bShowMore = false;
			DataStore.maxTopRatedCount = numberOfCategory;
		}
		for (int nRowIndex = 0; nRowIndex < (DataStore.maxTopRatedCount / 2); ++nRowIndex){
			
			TableRow tableRow = new TableRow(this);
			
			for (int nColIndex = 0; nColIndex < 2; ++nColIndex){
				// The cell position maps to the array index: row 2, column 1 is item 5.
				int button_Tag = (nRowIndex * 2) + nColIndex;
				if(button_Tag >= jArray.length())
					continue;
				JSONObject objJson = jArray.getJSONObject(button_Tag);
				
				if (objJson  == null)
					continue;
				RelativeLayout relativeCellLayout = new RelativeLayout(this);
				LayoutParams cellLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				relativeCellLayout.setLayoutParams(cellLayoutParam);
				
				LayoutParams ButtonLayout = new LayoutParams(LayoutParams.FILL_PARENT,(int)(m_nScreenHeight*Constant.SCREEN_HEIGHT_PERCENTAGE));
				
				ImageButton btn = new ImageButton(this);
				btn.setBackgroundColor(0x00000000);
				btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
				btn.setPadding(0, 0, 0, 0);
				
				String imgURL;
				Bitmap imageBitmap;
				// Without a cached bitmap the placeholder is shown until onImageDownloadComplete
				// replaces it; with no thumb, the place id string becomes the map key instead.
				if(objJson.has("thumb")) {
					imgURL = objJson.getString("thumb");
					imageBitmap = ImageCache.getInstance(this).getImage(imgURL);
					if(imageBitmap == null) {
						imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
					}
				} else {
					imageBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
					imgURL = objJson.getString("id");
				}
			    btn.setImageBitmap(imageBitmap);

				btn.setLayoutParams(ButtonLayout);
				// The place id becomes the view id: showView reads it back, and the caption's
				// alignment rules refer to it.
				btn.setId(objJson.getInt("id"));
				// optString gives an empty string when there is no thumb.
				btn.setTag(objJson.optString("thumb"));
				btn.setOnClickListener(new OnClickListener() {	
					public void onClick(View v) {	
						showView(v);
					}
				});
				
				// Duplicate image URLs get a unique key so every button is updated later.
				if(m_pImageButtonMap.containsKey(imgURL)){
					// For a URL that is already a key while the map holds 3 entries, the new key
					// is the URL followed by "3"; onImageDownloadComplete finds it by substring.
					m_pImageButtonMap.put(imgURL + m_pImageButtonMap.size(),btn);
				}else{
					m_pImageButtonMap.put(imgURL,btn);
				}
				
				RelativeLayout.LayoutParams TextViewLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				// The caption is aligned to the left and bottom edges of the button with this id,
				// so it overlays the lower edge of the image.
				TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT, objJson.getInt("id"));
				TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM, objJson.getInt("id"));
				
				TextView titleTxt = new TextView(this);
				titleTxt.setText(objJson.getString("name").toUpperCase());
				titleTxt.setLayoutParams(TextViewLayout);
				titleTxt.setTextSize(17);
				Typeface typeFace1 = Typeface.createFromAsset(getAssets(), "fonts/futura-mdcn-bt-medium.ttf");
				titleTxt.setTypeface(typeFace1);

				   
				titleTxt.setTextColor( getResources().getColor(R.color.SubTitleColor) );
				titleTxt.setBackgroundColor ( getResources().getColor(R.color.SubTitleBGColor) );
				titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
				
				relativeCellLayout.addView(btn);
				relativeCellLayout.addView(titleTxt);
									
				//Add this Layout as a Cell in Current Table Row.
				tableRow.addView(relativeCellLayout,tableCellLp);
			}
			
			//Add this row to the table.
			maintableView.addView(tableRow,tableRowLp);	
		}
		
		// The button goes in as the last row of the table, below the places.
		if(bShowMore){	
			Button showMoreButton = new Button(this);
			showMoreButton.setText("Show More...");
			showMoreButton.setTextColor(0xff496800);
			showMoreButton.setId(SHOW_MORE_BUTTON_ID);
			showMoreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMoreTopRatedDetails();
				}
			});
			maintableView.addView(showMoreButton,tableRowLp);
		}
		
		// The outer layout is attached to the screen only after all rows are built.
		mainScrollView.addView(maintableView);
			bgLayout.addView(mainScrollView);			
			LinearLayout rl = (LinearLayout)findViewById(R.id.linearlayouttoprated);
			rl.addView(bgLayout);	
	}
	// Appends the next batch of rows to the existing table.
	private void createTopRatedDetails(JSONObject resultObj) throws JSONException, IOException {

		// Needs the table built by createMainScrollView; the whole API result is read again and
		// only rows past those already shown are added.
		TableLayout maintableView = (TableLayout)findViewById(BG_MAIN_TABLE_LAYOUT_VIEW_ID);		
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		maintableView.setLayoutParams(frameLayoutParam);
		maintableView.setStretchAllColumns(true);
				
		TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1.0f);
		TableRow.LayoutParams tableCellLp = new TableRow.LayoutParams(m_nScreenWidth / 2,LayoutParams.FILL_PARENT);
		
		JSONArray jArray = null;
		jArray = resultObj.getJSONArray("result");
		
		if(isNoDataResult(jArray)) {
			showAlert(Constant.NO_PLACE_FOUND_MSG);
			return;
		}
		int numberOfCategory = jArray.length();

		if (numberOfCategory < 1)
			return;
		
		if(jArray.length() == 1) {
			frameLayoutParam.width = m_nScreenWidth / 2;
		}
		if(isOdd(numberOfCategory)) {
			numberOfCategory ++;
		}
		boolean bShowMore = true;
		// Saved before the update below, because the start row depends on the count that
		// showMoreTopRatedDetails has already raised.
		int topRatedCount = DataStore.maxTopRatedCount;
		if(DataStore.maxTopRatedCount >= numberOfCategory || numberOfCategory < 10){
			bShowMore = false;
			DataStore.maxTopRatedCount = numberOfCategory;
		}
		
		// Continue from the first row not yet shown.
		int start = ((topRatedCount - 10) / 2) + 1;
		
		// For 26 places and a count of 20, the loop covers rows 5 to 9 (items 10 to 19). The next
		// press raises the count to 30, which is capped to 26, giving rows 10 to 12 (items 20 to
		// 25) and no further button.
		for (int nRowIndex = start -1; nRowIndex < (DataStore.maxTopRatedCount / 2); ++nRowIndex){
			
			TableRow tableRow = new TableRow(this);
			
			for (int nColIndex = 0; nColIndex < 2; ++nColIndex){
				int button_Tag = (nRowIndex * 2) + nColIndex;
				if(button_Tag >= jArray.length())
					continue;
				JSONObject objJson = jArray.getJSONObject(button_Tag);
				
				if (objJson  == null)
					continue;
				RelativeLayout relativeCellLayout = new RelativeLayout(this);
				LayoutParams cellLayoutParam = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				relativeCellLayout.setLayoutParams(cellLayoutParam);
				
				LayoutParams ButtonLayout = new LayoutParams(LayoutParams.FILL_PARENT,(int)(m_nScreenHeight*Constant.SCREEN_HEIGHT_PERCENTAGE));
				
				ImageButton btn = new ImageButton(this);
				btn.setBackgroundColor(0x00000000);
				btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
				btn.setPadding(0, 0, 0, 0);
						
				String imgURL;
				Bitmap imageBitmap;
				
				if(objJson.has("thumb")) {
					imgURL = objJson.getString("thumb");
					imageBitmap = ImageCache.getInstance(this).getImage(imgURL);
					if(imageBitmap == null) {
						imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
					}
				} else {
					imageBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
					imgURL = objJson.getString("id");
				}
			    btn.setImageBitmap(imageBitmap);

				btn.setLayoutParams(ButtonLayout);
				btn.setId(objJson.getInt("id"));
				btn.setTag(objJson.optString("thumb"));
				btn.setOnClickListener(new OnClickListener() { 	
					public void onClick(View v) {	
						showView(v);
					}
				});
				
				// Duplicate image URLs get a unique key so every button is updated later.
				if(m_pImageButtonMap.containsKey(imgURL)){
					m_pImageButtonMap.put(imgURL + m_pImageButtonMap.size(),btn);
				}else{
					m_pImageButtonMap.put(imgURL,btn);
				}
				
				RelativeLayout.LayoutParams TextViewLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT, objJson.getInt("id"));
				TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM, objJson.getInt("id"));
				
				TextView titleTxt = new TextView(this);
				
				titleTxt.setText(objJson.getString("name").toUpperCase());
				titleTxt.setLayoutParams(TextViewLayout);
				titleTxt.setTextSize(17);
				Typeface typeFace1 = Typeface.createFromAsset(getAssets(), "fonts/futura-mdcn-bt-medium.ttf");
				titleTxt.setTypeface(typeFace1);
				
				titleTxt.setTextColor( getResources().getColor(R.color.SubTitleColor) );
				titleTxt.setBackgroundColor ( getResources().getColor(R.color.SubTitleBGColor) );
				titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
				
				relativeCellLayout.addView(btn);
				relativeCellLayout.addView(titleTxt);
									
				//Add this Layout as a Cell in Current Table Row.
				tableRow.addView(relativeCellLayout,tableCellLp);
			}
			
			//Add this row to the table.
			maintableView.addView(tableRow,tableRowLp);	
		}
		
		// Drop the old button so it can be re-added after the new rows.
		if(maintableView != null) {
			Button oldShowMoreButton = (Button)findViewById(SHOW_MORE_BUTTON_ID);
			if(oldShowMoreButton != null) {
				maintableView.removeView(oldShowMoreButton);
			}
		}
		
		// A new button is added at the end only while some places are still hidden.
		if(bShowMore){	
			Button showMoreButton = new Button(this);
			showMoreButton.setText("Show More...");
			showMoreButton.setTextColor(0xff496800);
			showMoreButton.setId(SHOW_MORE_BUTTON_ID);
			showMoreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMoreTopRatedDetails();
				}
			});
			maintableView.addView(showMoreButton,tableRowLp);
		}		
	
		
	}
	/**
	 * Raises the shown count by ten and runs the fetch again in append mode; offline, the count is
	 * left unchanged and an alert is shown.
	 */
	private void showMoreTopRatedDetails() {
		try {
			if(isInternetOn()) {
				DataStore.maxTopRatedCount += 10;
				showLoading();
				isShowMore = true;
				getPlaceDetailsByType();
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
	/**
	 * Passes the tapped place's id and its source through shared preferences rather than the
	 * intent, committing them before PlaceDetailsActivity starts; this activity then finishes.
	 */
	private void showView(View v) {
		SharedPreferences settings = getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Constant.ROUTE_MAP_PREF_PLACE_ID, v.getId());
		editor.putInt(Constant.ROUTE_MAP_PREF_PLACE_TAG, Constant.PLACE_DETAILS_FROM_TOP_RATED);
		editor.commit();
		Intent intent = new Intent();
		intent.setClass(this, PlaceDetailsActivity.class);
 		startActivity(intent);
 		finish();
 		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	/**
	 * Asks WebCache for the places and posts the build to a Handler 100 ms later; registering as
	 * the callback means a finished download re-enters here through onDownloadComplete.
	 */
	private void getPlaceDetailsByType() throws ParseException, JSONException, IOException {
		WebCache.callback = this;
		// The same API key is used for every request, so Show More re-reads the same full list and
		// pages through it locally.
		WebApiString = WebCache.PLACE_DETAILS_BY_TYPE + "_getPlacesByType_1"; 
		final JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString,1);
		
		if(resultObj != null) {
			// An "error" value other than 0 gives the web service alert and no grid.
			if(resultObj.getInt("error") == 0) {
			     Handler handler = new Handler();
				 Runnable r = new Runnable() {
					 public void run() {
					 try {	
						showLoading();	
						// The flag is read when the runnable runs, not when it is posted.
						if(isShowMore){
							createTopRatedDetails(resultObj);
						} else {
							createMainScrollView(resultObj);
						}
						hideLoading();
					 }catch (JSONException e) {
						 e.printStackTrace();
						 hideLoading();
					 }catch (IOException e) {
						 e.printStackTrace();
					 }
				}
			 };
			handler.postDelayed(r, 100);
		} else {
			showAlert(Constant.WEB_SERVICE_ERROR_MSG);
	    } 
		}else if(m_bIsOfflineMode == true){
			m_bIsOfflineMode = false;
			showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");
	    } 
	}


	/**
	 * Called when WebCache finishes a download; repeats the fetch so the arrived data is read and
	 * shown.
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
	 * Does nothing unless the exact URL is a key and its image can be read; then every key
	 * containing the URL, including suffixed duplicates, gets the new bitmap.
	 */
	@Override
	public void onImageDownloadComplete(String url) {
		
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
				Set<String> keys = m_pImageButtonMap.keySet();

			    for(String str : keys){
			    	if(str.contains(url))
			    		((ImageButton)(m_pImageButtonMap.get(str))).setImageBitmap(objImage);
			    		
			    }
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}	
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Calls saveDataValue before the base pause handling; onCreate calls the matching
	 * loadDataValue.
	 */
	@Override
	public void onPause() {
		saveDataValue();		
		super.onPause();

	}
	/**
	 * Handles the menu, back and search keys on release; it returns true for every key, so none
	 * falls through to the default handling, and back never simply closes the screen.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU){	
			if(!DataStore.isMenuShow) {
				super.showMenu();
			}else{
				super.hideMenu();
			}
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			loadingBack();
		}else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			onSearchButtonClicked();
		}
		return true;
	}
	/**
	 * The first back opens the menu, and a back while the menu is shown asks to exit; any loading
	 * spinner is hidden either way.
	 */
	@Override
	public void loadingBack() {		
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
