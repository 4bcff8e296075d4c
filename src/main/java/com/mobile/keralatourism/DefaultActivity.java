/*
 * Start-up screen that prepares location tracking, saves shared values and trims the image cache.
 * When online, it also registers for push messages and opens an analytics session. After half a
 * second it moves on to KeralaAtAGlance. The move is posted to a Handler, so onCreate returns
 * before the next activity starts and this one finishes.
 */
package com.mobile.keralatourism;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.flurry.android.FlurryAgent;
import com.caltelix.mobile.ImageCache;
import com.caltelix.mobile.ImageCacheInterface;

import java.io.IOException;
import java.text.ParseException;

public class DefaultActivity extends BaseActivity implements ImageCacheInterface {

	   @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.default_layout);	
	        initLocationManager();
	        saveDataValue();
			try {
				// ImageCache is set up with this context before the static clearCache call.
				ImageCache.getInstance(this);
				ImageCache.clearCache(48);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Offline, both push registration and the analytics session are skipped.
			if (isInternetOn()) {
				registerPushnotification();
				
				//flurry
				FlurryAgent.onStartSession(getApplicationContext(), Constant.FLURRY_API_KEY);
		    	FlurryAgent.onPageView();
				
			}
	    
	    final Intent intent = new Intent();
		intent.setClass(this,KeralaAtAGlance.class);
		
		Handler handler=new Handler();
	    Runnable r=new Runnable() {
	        public void run() {
	        	startActivity(intent);
	        	finish();
	        }
	    };
	    // 500 ms later the next activity starts and this one finishes, so back does not return
	    // here.
	    handler.postDelayed(r, 500);
	    }
	   
	   
	    
		@Override
		public void onConfigurationChanged(Configuration newConfig){			
			
			//Call top class before doing base implementation
			super.onConfigurationChanged(newConfig);	
			
		}
		
		//register for push notifications.
		private void registerPushnotification() {
			
			C2DMHandler.registerForC2DM(this, Constant.EMAIL_ID); 
		}

		@Override
		public void onImageDownloadComplete(String url) {
			
		}
	
	
	
}
