/*
 * Shows all events as a two-column grid of image buttons, each captioned with its title. The
 * activity asks WebCache for the events list. If that list is not ready yet, it waits for
 * onDownloadComplete to rebuild the grid. Each button starts with a cached image or a placeholder
 * and is recorded in m_pImageButtonMap under its image URL. onImageDownloadComplete later swaps in
 * a downloaded image for every button under that URL. Tapping a button stores the event's id and
 * title in DataStore and opens EventsDetailsActivity.
 */
package com.mobile.keralatourism;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends BaseActivity implements  WebCacheInterface,ImageCacheInterface {
	
	
	public  boolean m_bIsOfflineMode = false;
	/**
	 * Declared but not filled by any code here.
	 */
	ArrayList<JSONObject>	m_EventsArray = new ArrayList<JSONObject>();
	public static ArrayList<Object> mImageIds=new ArrayList<Object>();
	public String WebApiString="";
	/**
	 * Maps an image URL, or the event id when there is no image, to its button; later buttons
	 * sharing a URL are stored under suffixed keys.
	 */
	public HashMap<String, ImageButton> m_pImageButtonMap = new HashMap<String, ImageButton>();
	
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events);
        super.createMenu();
        loadDataValue();
        // Registers for image-download notices before the grid asks the image cache for pictures.
        ImageCache.callback=this;
             if(!isInternetOn()) 
            {
               m_bIsOfflineMode = true;
            }
            else
               showLoading();  
             
             try {
            	 getEvents();
            	 
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
    }

	@Override public void onPause() {
		
		saveDataValue();
		super.onPause();
	}
	private void getEvents() throws ParseException, JSONException, IOException {
		
		WebCache.callback = this;
		WebApiString=WebCache.ALL_EVENTS+"_getEvents";
		JSONObject resultObj=WebCache.getWebDataForAPI(WebApiString, 1);
		if(resultObj!=null)
    	{
			hideLoading();
			// Loading is hidden for any non-null result; a non-zero error code shows the
			// web-service alert instead of the grid.
			int code = resultObj.getInt("error");
			if(code==0)
			  createMainScrollView(resultObj);
			else
			  showAlert(Constant.WEB_SERVICE_ERROR_MSG);
    	}
    	else
    	{
    		// Offline with nothing cached, the connection alert is shown once and the flag is
    		// cleared.
    		if(m_bIsOfflineMode)
    		{
    			m_bIsOfflineMode = false;
    			showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");
    		}
    			
    	}
	}
	@SuppressLint({ "NewApi", "ParserError" }) private void createMainScrollView(JSONObject resultObj) throws JSONException, IOException{
		   
		   RelativeLayout bgLayout=new RelativeLayout(this);
		   RelativeLayout.LayoutParams bgLayoutParam=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,  LayoutParams.FILL_PARENT);
		   bgLayout.setLayoutParams(bgLayoutParam);
		   
		   int topBar = (int) (m_nScreenHeight * 0.08);
		   
		   RelativeLayout.LayoutParams buttonRelativeLayout=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		   
		   TextView txtCategoryName =new TextView(this);
		   
		   txtCategoryName.setText("EVENTS");
		   txtCategoryName.setTextSize(17);
		   

		   
		   buttonRelativeLayout.topMargin    = (int) (topBar * 0.5); 
		   buttonRelativeLayout.leftMargin = 10;
		   
		   
		   txtCategoryName.setLayoutParams(buttonRelativeLayout);
		   txtCategoryName.setTextColor(getResources().getColor(R.color.TitleColor));
		   txtCategoryName.setShadowLayer(2, 0f, 0f, getResources().getColor(R.color.TitleShadowColor));
		   txtCategoryName.setPadding(0, 0, 0, 0);
		   txtCategoryName.setGravity(Gravity.LEFT);
		   
		   bgLayout.addView(txtCategoryName);
		   
		   ScrollView mainScrollView=new ScrollView(this);
		   RelativeLayout.LayoutParams  mainScrollViewParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,(int) (m_nScreenHeight * 0.92));
		   
		   // This is the height left above a 92% scroll view; with 800 px it is 64 px, plus
		   // TOP_MARGIN_VALUE.
		   int topMargin = m_nScreenHeight - (int) (m_nScreenHeight * 0.92);
		   
		   mainScrollViewParam.topMargin = topMargin +Constant.TOP_MARGIN_VALUE;
		  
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
		   
		   TableLayout maintableView  = new TableLayout(this);
		   FrameLayout.LayoutParams frameLayoutParam=new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		   maintableView.setLayoutParams(frameLayoutParam);
		   maintableView.setStretchAllColumns(true);
		   
		   TableLayout.LayoutParams tableRowLp = new   TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
		   // Each cell takes half the screen width; with 480 px that is 240 px per column.
		   TableRow.LayoutParams tableCellLp   = new TableRow.LayoutParams(m_nScreenWidth/2, LayoutParams.FILL_PARENT); 
			   
		   JSONArray jArray = resultObj.getJSONArray("result");
		   
		   // A first element with a "key" field is treated as the server's no-events reply.
		   if(jArray.getJSONObject(0).has("key"))
		   {  
			   showAlert(Constant.NO_EVENTS_FOUND_MSG);
		   }
		   else
		   {
			   int numberOfCategory = jArray.length();
			   
			   if(numberOfCategory<1)
			  	   return;
			   
			    // A single event narrows the table to half the screen so one cell is not stretched
			    // across the full width.
			    if(jArray.length()==1)
			  	   frameLayoutParam.width = m_nScreenWidth/2;
			     	   
			     // The count is rounded up to even so that the half gives enough rows; 5 events
			     // become 6, giving 3 rows.
			     if(super.isOdd(numberOfCategory))
			  	   numberOfCategory++;
			     
			     	
			  	   
				     for(int nRowIndex = 0; nRowIndex < numberOfCategory/2 ; nRowIndex++ ) 
				     {	 
				    	 TableRow tableRow = new TableRow(this); 					
						 for(int nColIndex=0 ; nColIndex < 2 ; nColIndex++) 
						 {			
							 // Row-major index: row 2, column 1 gives 5, which for 5 events
							 // exceeds the last index, 4, and leaves that cell empty.
							 final int button_Tag = nRowIndex*2+nColIndex;
								if(button_Tag<jArray.length())
								{								
									final JSONObject objJson =  jArray.getJSONObject(button_Tag);
									if(objJson!=null) 
									{
										RelativeLayout relativeCellLayout=new RelativeLayout(this);
										RelativeLayout.LayoutParams cellLayoutParam=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
										relativeCellLayout.setLayoutParams(cellLayoutParam);
										RelativeLayout.LayoutParams ButtonLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,	(int) (m_nScreenHeight*Constant.SCREEN_HEIGHT_PERCENTAGE));
										ImageButton btn =  new ImageButton(this);
										
										btn.setBackgroundColor(Color.TRANSPARENT);
										btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
										btn.setPadding(0, 0, 0, 0);
										
										
										Bitmap imageBitmap = null;
										String imgURL;
										// Without an "images" field, the button shows the
										// placeholder and is keyed by event id, so no download
										// will match it.
										if(objJson.has("images"))
								    	{
								    		
								    		imgURL=objJson.getString("images");
								    		imageBitmap=ImageCache.getInstance(this).getImage(imgURL);
								    		
								    		// A null bitmap means the image is not cached yet; the
								    		// placeholder stays until onImageDownloadComplete
								    		// supplies the real image.
								    		if(imageBitmap==null)
								    			imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
								    	}else{
								    		imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
								    		imgURL=objJson.getString("id");
								    	}
										btn.setImageBitmap(imageBitmap);				 
										btn.setLayoutParams(ButtonLayout);
										// The event id serves as the view id, which both the
										// caption's alignment rules and showView rely on.
										btn.setId(objJson.getInt("id"));
										
										// The title travels in the tag so showView can copy it to
										// DataStore.
										btn.setTag(objJson.getString("title"));
										
										
										btn.setOnClickListener(new OnClickListener() {	
											@Override
											public void onClick(View v) {
												showView(v);
											}
										});
										
										
										// Several buttons may share an image; extra ones get a suffixed key
										if(!m_pImageButtonMap.containsKey(imgURL))
											m_pImageButtonMap.put(imgURL, btn);
										else
											m_pImageButtonMap.put(imgURL+m_pImageButtonMap.size(), btn);
											
										
										LayoutParams TextViewLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT);
										// Aligning the caption to the button's left and bottom
										// edges overlays it on the lower part of the image.
										TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT,btn.getId());
										TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM,btn.getId());
										TextView titleTxt =new  TextView(this);
										titleTxt.setText(objJson.getString("title").toUpperCase());
										titleTxt.setLayoutParams(TextViewLayout);
										titleTxt.setTextSize(17);
										
										
										// The font is loaded from assets for each cell.
										Typeface typeFace1=Typeface.createFromAsset(getAssets(),"fonts/futura-mdcn-bt-medium.ttf");
										  
										titleTxt.setTypeface(typeFace1);
										
										
										titleTxt.setTextColor(getResources().getColor(R.color.SubTitleColor));
										titleTxt.setBackgroundColor(getResources().getColor(R.color.SubTitleBGColor));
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
					 
				     // The grid is attached to the container from the events layout.
				     LinearLayout rl = (LinearLayout) findViewById(R.id.linearlayoutevents);
					 rl.addView(bgLayout);
					 
				     
		   }
	}
	
	private void showView(View v) {
		final int viewTag=v.getId();
	    
	    // Marks that the details screen was reached from this list, then stores the id and
	    // upper-cased title for it to read.
	    DataStore.m_nEvents_Deails_Tag = Constant.EVENTS_DETAILS_FROM_EVENTS;
	    DataStore.selectedeventId = viewTag;
	    DataStore.selectedEventName = v.getTag().toString().toUpperCase();	   
	   	     
	    Intent intent=new Intent();  
	    intent.setClass(this, EventsDetailsActivity.class);
	    startActivity(intent);
	    finish();
	}
	

	 @Override public void onConfigurationChanged(Configuration newConfig) 
	 {
	        super.onConfigurationChanged(newConfig);
	 }
	 
	 
	 @Override
		protected void onDestroy() {
		 super.onDestroy();
		}
	 
	@Override
	public void onDownloadComplete(String webAPI) {
		// Reacts only when the callback returns the same String instance as WebApiString, since ==
		// compares references.
		if(WebApiString==webAPI)
		{
		try {
			getEvents();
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
		
		// Runs only if the exact URL is a key; the loop then updates every key containing it, so
		// suffixed duplicates like "url1" get the image too.
		if (m_pImageButtonMap.containsKey(url)) {
						
			Bitmap objImage = null;
			
			try {
				objImage = ImageCache.getInstance(EventsActivity.this).getImage(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(objImage!=null)
			{
				for (String key : m_pImageButtonMap.keySet()) {
					if(key.contains(url)){
						m_pImageButtonMap.get(key).setImageBitmap(objImage);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_MENU){
			if(!DataStore.isMenuShow)
			super.showMenu();
			else
				super.hideMenu();
		}
		else if(keyCode==KeyEvent.KEYCODE_BACK){
			loadingBack();
	     }
		else if(keyCode==KeyEvent.KEYCODE_SEARCH)
			onSearchButtonClicked();
		
		// Every key-up event is consumed.
		return true;
	}
	@Override
	public void loadingBack()
	{
		// With the menu open, back asks about exiting; otherwise it opens the menu. Either way a
		// showing loading indicator is hidden.
		if(DataStore.isMenuShow)
		showExitAlert();
     else
    	 super.showMenu();
		
		if(isLoading())
			super.hideLoading();
	}

}
