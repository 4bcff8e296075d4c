/*
 * Starts a share of the user's current location by email. onCreate sets up the menu and location
 * manager and opens a mail chooser. It then moves straight on to KeralaAtAGlance and finishes, so
 * this screen is shown only briefly.
 */
package com.mobile.keralatourism;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

public class SharePlaceActivity extends BaseActivity{
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_me);		
		loadDataValue();
		super.createMenu();//This method is Used to Create Menu Option
		initLocationManager();
		sendMail("sharedestination@travel.example");
		// No animation flag and overridePendingTransition(0, 0) together make the switch to the
		// next screen instant.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setClass(SharePlaceActivity.this, KeralaAtAGlance.class); 
		startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
	}
	
	@Override
	public void onPause() {
		saveDataValue();
		super.onPause();
	}
	
     /**
      * Builds a plain-text ACTION_SEND intent addressed to the given address. The latitude and
      * longitude go in the body only when a current location is available; otherwise the mail has
      * only the subject. When no app can handle the intent, a toast says so.
      */
     private void sendMail(String mail_Id)
	{
		    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    emailIntent .setType("text/plain");
		    String[] mail = {mail_Id};
		    emailIntent .putExtra(android.content.Intent.EXTRA_EMAIL, mail);
		    emailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT,"I have a place to share ");
		   	if (isCurrentLocationAvailable()) {
		    		
		    	emailIntent .putExtra(android.content.Intent.EXTRA_TEXT,"Share From Location"+" "+"Latitude"+" "+":"+" "+getCurrentLocation().getLatitude()+" "+"Longitude:"+" "+getCurrentLocation().getLongitude());
		    	 
		   	}
		    try { 
		           startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		    } catch (ActivityNotFoundException e){
		           Toast.makeText(SharePlaceActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		    }
	}
	  

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Always returns true so these keys are consumed; the Search key goes to
	 * onSearchButtonClicked.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {// Menu Button
			if (DataStore.isMenuShow == false) {
				super.showMenu();
			} else {
				super.hideMenu();
			}

		} 
		else if (keyCode == KeyEvent.KEYCODE_BACK) {   
			loadingBack(); 
		}
		else if(keyCode == KeyEvent.KEYCODE_SEARCH){
			onSearchButtonClicked();		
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
        if (isLoading() == true)
            super.hideLoading();
    }
}
