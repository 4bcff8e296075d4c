/*
 * Shows a two-column grid of place categories fetched from the web service, each tile an image
 * button with its name laid over it, and opens that category's place list when a tile is tapped.
 * onCreate either flags offline mode or shows the loading indicator, then getPlaceOfInterset asks
 * WebCache for the reply; a good reply is built into the screen 100 ms later by
 * createMainScrollView. The activity registers itself as the callback of both WebCache and
 * ImageCache. onDownloadComplete reruns the fetch for the matching request, and
 * onImageDownloadComplete puts newly downloaded images into the buttons recorded in
 * m_pImageButtonMap. Hardware keys toggle the shared menu, go back, or jump to search.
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

public class CategoryActivity extends BaseActivity implements WebCacheInterface, ImageCacheInterface {
	
	/**
	 * Set in onCreate when there is no connection; getPlaceOfInterset uses it to show the
	 * connection alert once, then clears it.
	 */
	public boolean m_bIsOfflineMode = false;
	/**
	 * Cache key of the last request, built in getPlaceOfInterset; onDownloadComplete compares the
	 * finished key against it.
	 */
	public String WebApiString = "";
	/**
	 * Buttons by image key, which is the image URL or, when an entry has no image, its id string;
	 * a repeated key gets the map size appended, so one download can update every tile that shares
	 * a URL.
	 */
	public HashMap<String, ImageButton> m_pImageButtonMap = new HashMap<String, ImageButton>();

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category);

        createMenu();
        loadDataValue();
        
        DataStore.m_bIsFromThumb = true;
        // ImageCache reports finished downloads to this activity through onImageDownloadComplete.
        ImageCache.callback = this; 
        
        // Offline, no spinner is shown; the fetch below still runs and alerts if it gets nothing.
        if(!isInternetOn()){
        	m_bIsOfflineMode = true;
        }
        else{
        	showLoading();
        }
        
    	// Exceptions are only printed, leaving the screen without a grid.
    	try {
			getPlaceOfInterset();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Builds the category screen from a reply holding a "result" array and adds it to
     * LinearLayout11: a title text, then a scroll view holding a two-column table. It returns
     * without adding anything when the reply is a no-data marker, or when the out-of-memory flag
     * is set while a cell is being built.
     */
    private void createMainScrollView(JSONObject resultObj) throws JSONException, IOException{

    	RelativeLayout bgLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		bgLayout.setLayoutParams(bgLayoutParam);
		
    	// The title sits half the top bar down: on an 800 px tall screen the bar is 64 px and the
    	// title's top margin is 32 px.
    	int topBar = (int)(m_nScreenHeight * 0.08);
    	//Create Category Title 
    	RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	buttonRelativeLayout.topMargin = (int) (topBar * 0.5);
    	buttonRelativeLayout.leftMargin = 10;
		TextView txtCategoryName = new TextView(this);
		txtCategoryName.setText("PLACES OF INTEREST");

		txtCategoryName.setTextSize(17);
		
		txtCategoryName.setLayoutParams(buttonRelativeLayout);
		
		txtCategoryName.setTextColor(getResources().getColor(R.color.TitleColor)); 
		txtCategoryName.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));
		txtCategoryName.setPadding(0, 0, 0, 0); 
		txtCategoryName.setGravity(Gravity.LEFT);
		bgLayout.addView(txtCategoryName);
		
		
		ScrollView mainScrollView = new ScrollView(this);
		
		RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, (int) (m_nScreenHeight * 0.92));
		// The scroll view takes 92% of the height and sits below the remaining 8% plus
		// TOP_MARGIN_VALUE; for 800 px it is 736 px high with a 69 px top margin (800 - 736 + 5).
		mainScrollViewParam.topMargin = m_nScreenHeight - (int)(m_nScreenHeight * 0.92) + Constant.TOP_MARGIN_VALUE;
		mainScrollView.setLayoutParams(mainScrollViewParam);
		     
	    mainScrollView.setBackgroundColor(0x584C41);
	    
	    //Disable the over-scroll effect where the platform supports it
        try {
            // Looked up by reflection so the call is skipped on platforms without
            // setOverScrollMode.
            Method method = mainScrollView.getClass().getMethod("setOverScrollMode", Integer.TYPE);
            if (method != null) {
                try {
                    method.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
                } catch (InvocationTargetException e) {
                } catch (IllegalAccessException e) {
                }
            }
        } catch (NoSuchMethodException e1) {
        }
		
        TableLayout maintableView = new TableLayout(this);
		
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		maintableView.setLayoutParams(frameLayoutParam);
		maintableView.setStretchAllColumns(true);
		
		TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
		// Each cell is half the screen width, giving two equal columns.
		TableRow.LayoutParams tableCellLp = new TableRow.LayoutParams(m_nScreenWidth/2, RelativeLayout.LayoutParams.FILL_PARENT);
		
		JSONArray jArray = resultObj.getJSONArray("result");
		// No entry, or a "key" field in the first, marks a no-data reply rather than a category.
		if(isNoDataResult(jArray)) {
			showAlert(Constant.NO_PLACE_FOUND_MSG);
			return;
		}
		
		int numberOfCategory = jArray.length();
		
		if(numberOfCategory >= 1){
			
			// With a single category the table is narrowed to half width, so stretched columns do
			// not spread the lone tile across the whole row.
			if (jArray.length() == 1) {
				frameLayoutParam.width = m_nScreenWidth/2;
			}
			
			// Rounded up to even so the row count covers the last tile: 5 categories become 6,
			// giving 3 rows.
			if (isOdd(numberOfCategory)){
				numberOfCategory += 1;	
			}
			
			
			for(int nRowIndex = 0; nRowIndex < numberOfCategory / 2;nRowIndex++){
			
				TableRow tableRow = new TableRow(this);  
				for(int nColIndex = 0; nColIndex < 2;nColIndex++){
				
					//gives button tage unique value
					int button_Tag = (nRowIndex * 2 + nColIndex);
					// The index is row*2+col, so row 2, column 1 is index 5, which lies past a
					// 5-entry array and leaves that cell empty.
					if (button_Tag < jArray.length()) {
						
						JSONObject objJson = jArray.getJSONObject(button_Tag);
						if (objJson != null) {
							RelativeLayout relativeCellLayout = new RelativeLayout(this); 
							RelativeLayout.LayoutParams cellLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
							relativeCellLayout.setLayoutParams(cellLayoutParam);
							
							// Tile height is SCREEN_HEIGHT_PERCENTAGE of the screen, which is 250
							// px on an 800 px screen.
							RelativeLayout.LayoutParams ButtonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(m_nScreenHeight * Constant.SCREEN_HEIGHT_PERCENTAGE));
							
							ImageButton btn = new ImageButton(this);
						
							btn.setBackgroundColor(0x00000000);
							btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
							btn.setPadding(0, 0, 0, 0);  	
							
							Bitmap imageBitmap = null;
							String imgURL = null;
							// The image URL is both the cache key and the map key; without one,
							// the no_image drawable is shown and the entry's id string becomes the
							// key.
							if (objJson.has("image")) {
								imgURL = objJson.getString("image");
								imageBitmap = ImageCache.getInstance(this).getImage(imgURL);
								if (imageBitmap == null) {
									imageBitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
								}
							} else {
								imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
								imgURL = objJson.getString("id");
							}
							
							// When the flag is set the method stops here, before the scroll view
							// is attached, so no grid appears at all.
							if (DataStore.m_bIsOutOfMemory) {
								return;
							}
							btn.setImageBitmap(imageBitmap);									
							btn.setLayoutParams(ButtonLayout);
							// The JSON id becomes the view id; showView reads it as the category
							// id, and the title's alignment rules below refer to it.
							btn.setId(objJson.getInt("id"));
							// The name kept as the tag is what showView stores, upper-cased.
							btn.setTag(objJson.getString("name"));
							btn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									showView(v);
								}
							});
							// A repeated key is stored with the current map size appended; for
							// example, a second "a.jpg" arriving when three buttons are mapped
							// becomes "a.jpg3".
							if (m_pImageButtonMap.containsKey(imgURL)) {
								m_pImageButtonMap.put(imgURL + m_pImageButtonMap.size(), btn);
							} else {
								m_pImageButtonMap.put(imgURL, btn);
							}
							RelativeLayout.LayoutParams TextViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							// Aligning to the button's left and bottom edges lays the title over
							// the lower edge of the image.
							TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT, objJson.getInt("id"));
							TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM, objJson.getInt("id"));
							
							TextView titleTxt = new TextView(this);
							titleTxt.setText(objJson.getString("name").toUpperCase());
							
							Typeface typeFace1 = Typeface.createFromAsset(getAssets(),"fonts/futura-mdcn-bt-medium.ttf");
							titleTxt.setTypeface(typeFace1);
							titleTxt.setTextColor(getResources().getColor(R.color.SubTitleColor));
							titleTxt.setBackgroundColor(getResources().getColor(R.color.SubTitleBGColor));
							titleTxt.setTextSize(17);
							titleTxt.setLayoutParams(TextViewLayout);
							titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
							
							relativeCellLayout.addView(btn);
							relativeCellLayout.addView(titleTxt);
							
							tableRow.addView(relativeCellLayout,tableCellLp);
						}
					}
				}
				maintableView.addView(tableRow,tableRowLp);
			}
			mainScrollView.addView(maintableView);
			bgLayout.addView(mainScrollView);
		
			// The grid is attached to the inflated layout only after all rows are built.
			LinearLayout rl = (LinearLayout) findViewById(R.id.LinearLayout11);
			rl.addView(bgLayout);
		}
		
    }
	
	
	/**
	 * Stores the tapped category's id and upper-cased name in the route-map preferences, resets
	 * DataStore.maxCategoryCount to 10, then replaces this screen with PlaceByCategoryActivity.
	 */
	private void showView(View v){
		SharedPreferences settings = getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Constant.ROUTE_MAP_PREF_CAT_ID, v.getId());
		editor.putString(Constant.ROUTE_MAP_PREF_CAT_NAME, v.getTag().toString().toUpperCase());
		// commit writes synchronously, so the values are stored before the next activity starts.
		editor.commit();
	 
		DataStore.maxCategoryCount = 10;
		Intent intent = new Intent();
		intent.setClass(this, PlaceByCategoryActivity.class);
		startActivity(intent);
		finish();
		
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
	

	/**
	 * Handle hardware keys, menu key and back key
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	    	// The shared DataStore.isMenuShow flag decides whether the menu key shows or hides the
	    	// menu.
	    	if(!DataStore.isMenuShow){
	    		super.showMenu();
	    	}
	    	else{
	    		super.hideMenu();
	    	}
	    	
	    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	loadingBack();
	    } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	    	Intent intent = new Intent();
			intent.setClass(this, SearchActivity.class);
			startActivity(intent);
	    	finish();
	    }
	    
	    // Every key is reported as handled, including keys not matched above.
	    return true;
	}
	
	/**
	 * Back first opens the menu; if the menu is already shown it asks whether to exit. Either way,
	 * a visible loading indicator is hidden.
	 */
	@Override
	public void loadingBack() {
		if (DataStore.isMenuShow) {
			showExitAlert(); 
		} else {
			super.showMenu();
		}

		if (isLoading()) {
			super.hideLoading();
		}
	}
    
  
    
    /**
     * Requests the place-category list from WebCache under WebApiString with argument 1, with
     * three outcomes: a reply with error 0 is rendered after a 100 ms delay, a reply with any
     * other error shows WEB_SERVICE_ERROR_MSG, and no reply shows the connection alert only in
     * offline mode.
     */
    private void getPlaceOfInterset() throws ParseException, JSONException, IOException{
    	
    	// Set on every call so that onDownloadComplete reaches this activity.
    	WebCache.callback = this;   
    	
    	//place of interest
		WebApiString = WebCache.PLACE_OF_INTEREST + "_getPlacesCategory";
		
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);
		if (resultObj != null) {
			if (resultObj.getInt("error") == 0) {
				final JSONObject pResultObj = resultObj;
				// The Handler binds to the calling thread's looper, so the build runs after the
				// current call has returned.
				Handler handler=new Handler();
	    	    Runnable r=new Runnable() {
	    	        public void run() {
	    	        	try {
	    	        		showLoading();
	    					createMainScrollView(pResultObj);
	    					hideLoading();
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    					hideLoading();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    	        }
	    	    };
	    	    handler.postDelayed(r, 100);
			} else {
				showAlert(Constant.WEB_SERVICE_ERROR_MSG);
			}
		} else {
			if(m_bIsOfflineMode){
				// Cleared so a later empty reply does not repeat the alert.
				m_bIsOfflineMode = false;	
				
				showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");
			}
		}
    }
    
    @Override
    protected void onDestroy() { 
        super.onDestroy();
        System.gc();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override 
    public void onPause() {
         // Shared values are saved before the superclass pause runs.
         saveDataValue();
         super.onPause();
    }

	@Override
	public void onDownloadComplete(String webAPI) {
		// Only the download matching this screen's request triggers a rerun of getPlaceOfInterset,
		// which reads the reply again.
		if (WebApiString == webAPI) {
			try {
				getPlaceOfInterset();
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
		// Only the exact key gates the update; suffixed duplicates are reached through the
		// loop.
		if (m_pImageButtonMap.containsKey(url)) {
			Bitmap objImage = null;
			try {
				objImage = ImageCache.getInstance(this).getImage(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A null image leaves the placeholders in place.
			if (objImage != null) {
				for (String key : m_pImageButtonMap.keySet()) {
					// The URL itself or its numbered duplicates, not keys that merely contain it.
					if (key.startsWith(url) && key.substring(url.length()).matches("[0-9]*")) {
						// For url "a.jpg", the keys "a.jpg" and "a.jpg3" get the image, while
						// "a.jpgx" is skipped because its suffix is not digits.
						m_pImageButtonMap.get(key).setImageBitmap(objImage);
					}
				}
			}
		}
	}

	public void test1(){
	}
}
