/*
 * Shows a slideshow of images listed by a web API. onCreate loads cached web data, shows the
 * loading indicator when online, and one second later asks WebCache for the image list.
 * populateImages fills the shared DataStore.m_pBitmapImageMap with bitmaps keyed by URL, and fills
 * m_pImageNameList with those URLs in order. A Timer started in onResume and cancelled in onPause
 * calls setImage every five seconds on the UI thread, which cross-fades to the next image. The two
 * download callbacks reload the list and swap downloaded bitmaps into the map, and onDestroy
 * recycles the bitmaps.
 */
package com.mobile.keralatourism;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caltelix.mobile.ImageCache;
import com.caltelix.mobile.ImageCacheInterface;
import com.caltelix.mobile.utils.WebCache;
import com.caltelix.mobile.utils.WebCacheInterface;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeralaAtAGlance extends BaseActivity implements WebCacheInterface, ImageCacheInterface
{
	/**
	 * Key of this screen's API request, set in getKeralaAtGlance and compared in
	 * onDownloadComplete so only that download triggers a reload.
	 */
	public String WebApiString = "";
	public ArrayList<String> m_pImageNameList = new ArrayList<String>(); 
	RelativeLayout objLinearLayout;
	ImageView imageview; 
	Animation fadeOutAnimation, fadeInAnimation;
	/**
	 * Position in m_pImageNameList of the image shown on animationImageView; it wraps back to 0
	 * after the last entry.
	 */
	public int imageListIndex = 0;
	ImageView animationImageView;
	/**
	 * Stays false while populateImages rebuilds the list, so setImage shows the default image
	 * instead of reading a partly filled list.
	 */
	public boolean isImageListPopulate = false;
	/**
	 * Set only when there is no connection at creation, so getKeralaAtGlance shows the connection
	 * alert at most once.
	 */
	public boolean m_bIsOfflineMode = false;
	
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.kerala_at_a_glance);	
		super.createMenu();
		
		loadDataValue(); 
		
		// Clears the out-of-memory flag so populateImages processes every entry again.
		DataStore.m_bIsOutOfMemory = false;
		
		objLinearLayout = (RelativeLayout) findViewById(R.id.linearLayoutKerala);
		objLinearLayout.setBackgroundResource(R.drawable.default_image);
		imageview = (ImageView)findViewById(R.id.imageView1); 
		animationImageView = (ImageView)findViewById(R.id.imageView2); 
		
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeOutAnimation.setDuration(1000);
	 	ImageCache.callback = this;
	 	
	 	//Load cache data 
	 	try 
		{
	 		WebCache.loadDownloadedWebData(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}	 	
	 	
		// When offline no loading indicator is shown, but the request is still made so cached data
		// can be displayed.
		if(!isInternetOn())
		{
			m_bIsOfflineMode = true;
		}
		else
		{
			showLoading();
		} 
		getDatFromWebService();
	}
	
	private void getDatFromWebService() 
	{
		// The Handler is bound to the main thread's looper, so the request and its view updates
		// run on the UI thread one second later.
		Handler handler = new Handler();
		Runnable r = new Runnable() 
		{
		    public void run() 
		    {
		    	try {
					getKeralaAtGlance();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		};			
		handler.postDelayed(r, 1000); 
	}

	Timer timer;
	private void triggerTimer() 
	{
		// The first switch comes 1.5 s after onResume and then every 5 s; scheduleAtFixedRate may
		// run late ticks back to back.
		int delay = 1500;
		int period = 5000;  // switch to the next image every 5 seconds
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() 
		{
		    public void run() 
		    {
		       // TimerTask runs on the Timer's own thread, and views may only be changed on the UI
		       // thread.
		       runOnUiThread(new Runnable() 
		       {
		            public void run()
		            {
	                   setImage(); 
		            }
		       });
		    }
		}, delay, period);  
	}
	
	
	private void setImage() 
	{
		// Example with 3 names and index 2: the top view gets image 2, 2+1 equals the size so the
		// index becomes 0 and imageview gets image 0; the next tick shows 0 over 1 and sets the
		// index to 1.
		if(m_pImageNameList.size() > 0 && isImageListPopulate)
		{
			objLinearLayout.setBackgroundResource(R.drawable.place_background);
			imageview.setVisibility(View.VISIBLE);
			animationImageView.setVisibility(View.VISIBLE);
			// Ends any unfinished fade so the new image starts fully opaque.
			animationImageView.clearAnimation();
			 
			try
			{
				
				animationImageView.setImageBitmap(DataStore.m_pBitmapImageMap.get(m_pImageNameList.get(imageListIndex)));
				
				if(imageListIndex+1 == m_pImageNameList.size())
				{
					imageListIndex = 0;
					imageview.setImageBitmap(DataStore.m_pBitmapImageMap.get(m_pImageNameList.get(imageListIndex)));
				}
				else
				{
					imageview.setImageBitmap(DataStore.m_pBitmapImageMap.get(m_pImageNameList.get(imageListIndex+1)));
					++imageListIndex;
				}				
				animationImageView.startAnimation(fadeOutAnimation);
				
			}catch (RuntimeException e) {
				
			}
 			
			// Without fillAfter the view returns to full opacity when the fade ends, so it is
			// hidden to keep the old image from reappearing over the next one.
			fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animationImageView.setVisibility(View.INVISIBLE);
				}
			});
		}
		else
		{
			// With no usable list, every view falls back to the default image.
			objLinearLayout.setBackgroundResource(R.drawable.default_image);
			imageview.setImageResource(R.drawable.default_image);
			animationImageView.setImageResource(R.drawable.default_image);
			
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}

	
	//Get data from web service
	private void getKeralaAtGlance() throws ParseException, JSONException, IOException 
	{
		WebCache.callback = this;
		WebApiString = WebCache.IMAGE_GALLERY + "_getGlanceImages";
		// A null result is handled below; when the download finishes, onDownloadComplete calls
		// this method again with the same key.
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);
		if(resultObj != null )
		{
			hideLoading(); 
			if(resultObj.getInt("error") == 0)
			{
				//Visible Layout
				imageview.setVisibility(View.VISIBLE);
				animationImageView.setVisibility(View.VISIBLE); 
				populateImages(resultObj); 
			}
			else{
				showAlert(Constant.WEB_SERVICE_ERROR_MSG);
			}
		}
		else
		{
			// An online null result leaves the loading indicator up until the download callback
			// arrives.
			if(m_bIsOfflineMode == true)
			{
				m_bIsOfflineMode = false;
				showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");
				//Invisible Layout
				imageview.setVisibility(View.INVISIBLE);
				animationImageView.setVisibility(View.INVISIBLE);
			} 
		}
	}
	
	private void populateImages(JSONObject resultObj) throws JSONException, IOException
	{
		// The list and index are reset before refilling, so the index can never point past the new
		// list.
		if(resultObj.getInt("error") == 0)
		{
			isImageListPopulate = false;
			JSONArray jArray = resultObj.getJSONArray("result");
			m_pImageNameList.clear();
			imageListIndex = 0;
			
			for (int nInx = 0; nInx < jArray.length(); nInx++)
			{		
				// Entries are skipped while the out-of-memory flag is set.
				if(!DataStore.m_bIsOutOfMemory)
				{
					JSONObject objJson = jArray.getJSONObject(nInx);
					if(objJson != null)
					{
						String imgURL = objJson.getString("imagename");
						// When the image is not cached yet, a placeholder bitmap goes into the
						// map, and onImageDownloadComplete later replaces it under the same URL
						// key.
						Bitmap imageBitmap = ImageCache.getInstance(this).getImage(imgURL);
						 
						//Use the loading image until the real image is downloaded
						if(imageBitmap == null)
						{
							imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_image);
						}
						// The map is keyed by URL, so duplicate URLs share one bitmap entry.
						DataStore.m_pBitmapImageMap.put(imgURL, imageBitmap);
						m_pImageNameList.add(imgURL);
					}
				}
				else
				{
					showAlert("Running Out Of Memory");
				}
			}
			isImageListPopulate = true;
		}
	}


	//WebService delegate methods
	public void onDownloadComplete(String webAPI) 
	{
		if(WebApiString == webAPI)
		{
			try {
					getKeralaAtGlance();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//Image download delegate method
	public void onImageDownloadComplete(String url) 
	{
		// Only URLs this screen put in the map are refreshed, and setImage picks up the new bitmap
		// on its next tick.
		if(DataStore.m_pBitmapImageMap.containsKey(url))
		{
			Bitmap objImage = null;
			try {
				objImage = ImageCache.getInstance(this).getImage(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(objImage != null)
			{
				DataStore.m_pBitmapImageMap.put(url, objImage);
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		try
		{
			// The timer is stopped first so no tick touches views that are being torn down.
			if(timer!=null){
				timer.cancel();
				timer.purge();
			}
		}catch(Exception e){
			
		}
		super.onDestroy();
		
		try 
		{
			// Any RuntimeException ends the recycling loop early and is ignored.
			for (int i = 0; i < DataStore.m_pBitmapImageMap.size() && i < m_pImageNameList.size(); i++) 
			{
				Bitmap imageBitmap = DataStore.m_pBitmapImageMap.get(m_pImageNameList.get(i));
				if (!imageBitmap.isRecycled()) {
					imageBitmap.recycle();
				}
			}
		} catch (RuntimeException e) {
		
		}
		
		unbindDrawables(findViewById(R.id.linearLayoutKerala));
		System.gc();
	}

	@Override
	public void onResume() 
	{
		// A new timer is created on each resume; onPause cancels it, so only one timer runs while
		// the screen is visible.
		triggerTimer();
		super.onResume();
	}
	
	@Override
	public void onPause() 
	{
		if(timer != null)
		{
			timer.cancel();
			timer.purge();
		} 
		if(imageview != null)
		{
			imageview.clearAnimation();
			imageview.setImageBitmap(null);
		}
		saveDataValue();
		super.onPause();
		System.gc();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{    
		// Returning true consumes every key-up event, including unhandled keys.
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
		// Back asks to exit when the menu is open and opens the menu otherwise.
		if(DataStore.isMenuShow)
		{
			showExitAlert();
		}
		else
		{
			super.showMenu();
		}
		if(isLoading())
		{
			super.hideLoading();
		}
	}
	
	/**
	 * Depth-first: detaches each background drawable's callback, then removes the children of each
	 * ViewGroup.
	 */
	private void unbindDrawables(View view) 
	{
        if (view.getBackground() != null) 
        {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) 
        {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
	        {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
        }
    }
}
