/*
 * Shows a static about screen whose text items start outside actions: a phone call, a mail
 * chooser, or a browser page. The layout is set first, then the shared menu is built and saved
 * values are restored through the base class, and only then are views looked up and listeners
 * attached. The mail and web listeners check connectivity first and show an alert instead of
 * launching when offline. Key presses toggle the shared menu or route back and search presses to
 * the base class.
 */
package com.mobile.keralatourism;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class AboutActivity extends BaseActivity{

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or those lookups find no
		// views.
		setContentView(R.layout.about);
		super.createMenu();
		loadDataValue();
		
		ImageView imgViewAboutAddress =(ImageView)findViewById(R.id.imageView1);
		TextView txtViewPhoneNumber =(TextView)findViewById(R.id.textView1);
		TextView txtViewMailId =(TextView)findViewById(R.id.textView2);
		ImageView imgViewLogo =(ImageView)findViewById(R.id.imageView4);
		TextView txtViewWebsite1 =(TextView)findViewById(R.id.textView3);
		TextView txtViewWebsite2 =(TextView)findViewById(R.id.textView4);
		
		imgViewAboutAddress.setBackgroundResource(R.drawable.about_top_logo);
		imgViewLogo.setBackgroundResource(R.drawable.about_bottom_logo);
		
		txtViewPhoneNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startCall("18005550100");
				
			}
		});
		
		txtViewMailId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isInternetOn()){
		    		showAlert("Unable to retrieve data from server, Please check your internet connection and try again...  ");
		    	}
		    	else{
		    		sendMail("info@visitor-office.example");
		    	}
				
			}
		});
		
		txtViewWebsite1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isInternetOn()){
		    		showAlert("Unable to retrieve data from server, Please check your internet connection and try again...  ");
		    	}
		    	else{
		    		getTravancoreWebsite();
		    	}
				
			}
		});
		
		txtViewWebsite2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isInternetOn()){
		    		showAlert("Unable to retrieve data from server, Please check your internet connection and try again...  ");
		    	}
		    	else{
		    		getInvisMultimediaWebsite();
		    	}
				
			}
		});
	}
	
	@Override
	public void onPause() {
	    
	    // Values are saved before the base pause runs, pairing with loadDataValue in onCreate.
	    saveDataValue();
	    super.onPause();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	private void startCall(String Number){
		  // ACTION_CALL dials at once rather than opening the dialer, and it needs call
		  // permission; any exception is swallowed, so a failed call leaves the screen unchanged.
		  try{
	       Intent callIntent = new Intent(Intent.ACTION_CALL);
	       callIntent.setData(Uri.parse("tel:18005550100"));
	       startActivity(callIntent);
		  }catch(Exception e){}
	}
	
	private void getTravancoreWebsite(){
        
		Intent viewIntent =new Intent("android.intent.action.VIEW", Uri.parse("http://www.developer-one.example/"));
        startActivity(viewIntent);
    }
	
	private void getInvisMultimediaWebsite(){
        
		Intent viewIntent =new Intent("android.intent.action.VIEW", Uri.parse("http://www.developer-two.example/"));
        startActivity(viewIntent);
    }
	
	private void sendMail(String mail_Id) {
		// ACTION_SEND with text/plain and a one-element EXTRA_EMAIL array fills in the recipient.
		// The chooser lets the user pick the app, and if nothing can handle it a toast appears.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		String[] mail = { mail_Id };
		i.putExtra(Intent.EXTRA_EMAIL, mail);
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){

		// Every key-up returns true, so keys other than menu, back and search are consumed and do
		// nothing here.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			if(!DataStore.isMenuShow){
				super.showMenu();
			}else{
				super.hideMenu();
			}
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			loadingBack();
		}else if(keyCode == KeyEvent.KEYCODE_SEARCH){
			onSearchButtonClicked();
		}
		return true;
	}
	
	@Override
	public void loadingBack(){
		// With the menu open, back asks to exit; otherwise the first back press only opens the
		// menu, so leaving takes two presses. Any loading indicator is hidden in both cases.
		if(DataStore.isMenuShow){
			showExitAlert();
		}else{
			super.showMenu();
		}
		if(isLoading()){
			super.hideLoading();
		}
	}
}
