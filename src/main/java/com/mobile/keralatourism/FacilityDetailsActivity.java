/*
 * Shows the details of the facility whose id is in DataStore.selectedFacilityServiceId. onCreate
 * asks WebCache for the data under a key built from that id; if nothing is returned yet,
 * onDownloadComplete retries when that key finishes downloading. A result with error 0 goes to
 * createScrollView, which fills the header image, title, timing, fee, notes and address views,
 * refills the shared DataStore gallery lists and adds buttons for notes, images and videos. Each
 * button sets a DataStore tag, starts another screen and finishes this one, so that screen can
 * rebuild this one on back. A late header image arrives through onImageDownloadComplete, matched
 * against ImageUrl.
 */
package com.mobile.keralatourism;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltelix.mobile.ImageCache;
import com.caltelix.mobile.ImageCacheInterface;
import com.caltelix.mobile.utils.WebCache;
import com.caltelix.mobile.utils.WebCacheInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityDetailsActivity  extends BaseActivity implements WebCacheInterface, ImageCacheInterface {
	/**
	 * Cache key of the pending details request; onDownloadComplete compares it with ==, so only
	 * the same String object handed back by WebCache counts as a match.
	 */
	public String WebApiString = "";
	/**
	 * URL of the header image this screen waits for, or the facility id when no thumb exists;
	 * onImageDownloadComplete uses it to pick out its own image.
	 */
	public String ImageUrl = "";
	/**
	 * buttonNormal and buttonOver are parallel: index 0 is the image gallery button, 1 the video
	 * button, 2 the notes button.
	 */
	int[] buttonNormal = { R.drawable.btn_place_images_nrml, R.drawable.btn_place_videos_nrml, R.drawable.place_btn_notes_nrml };
	int[] buttonOver = { R.drawable.btn_place_images_ovr, R.drawable.btn_place_videos_ovr, R.drawable.place_btn_notes_ovr };
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.facility_details);		
		super.createMenu();

		// ImageCache.callback is a single static slot, so image completions now go to this
		// activity rather than the previous screen.
		DataStore.m_bIsFromThumb = false;
		ImageCache.callback = this;
		loadDataValue();

		// Without a connection only the alert is shown and no request is made, so the details
		// views stay unfilled.
		if(isInternetOn())
		{
			showLoading();
			try {
				// May return without building anything when the data is not available yet; the
				// build then happens from onDownloadComplete.
				getFacilityDeatils();
			}
			catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			showAlert(Constant.NETWORK_ERROR_MSG);		
		}

	}
	@Override
	public void onPause() {
		// Stores DataStore values on pause; onCreate reads them back with loadDataValue.
		saveDataValue();
		super.onPause();
	}
	//handles onConfigurationChanged on orientation change
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
	}

	private void createScrollView(JSONObject resultObj)throws JSONException, IOException
	{

		//getting reference to scrollview
		ScrollView mainScrollView = (ScrollView)findViewById(R.id.scrollView1);
		mainScrollView.setVisibility(View.VISIBLE);
		try {
			// The overscroll setter is looked up by reflection so the code still runs where it is
			// missing; any failure just keeps the default overscroll.
			Method setOverScroll = mainScrollView.getClass().getMethod("setOverScrollMode", Integer.TYPE);

			if (setOverScroll != null) {
				try {
					setOverScroll.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
				} catch (InvocationTargetException ite) {
					// Do nothing
				} catch (IllegalAccessException ie) {
					// Do nothing
				}
			}
		} catch (NoSuchMethodException nsme) {
			// setOverScrollMode is not available on this platform
		}			
		//find a reference to root linear layout object
		RelativeLayout objLinearLayout = (RelativeLayout)findViewById(R.id.relativeLayout1);

		//set layout parameters for the linear layout
		//fill parent horizontally and vertical
		RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Offsets the content by about 8% of the screen height plus a fixed amount, e.g. height
		// 800 gives 800 - 736 = 64, then TOP_MARGIN_VALUE is added.
		mainScrollViewParam.topMargin = m_nScreenHeight - (int)(m_nScreenHeight * .92) +Constant.TOP_MARGIN_VALUE;
		objLinearLayout.setLayoutParams(mainScrollViewParam);

		
		// Only the first entry of "result" is shown; an empty array makes getJSONObject throw
		// JSONException, which propagates to the caller.
		JSONArray jArray = resultObj.getJSONArray("result");
		JSONObject objJson = jArray.getJSONObject(0);		

		if(objJson != null)
		{
			Bitmap imageBitmap = null;
			// Header image choice: thumb[0].image gives the cached bitmap, or the no_image
			// placeholder until the download completes; a missing thumb key, empty array or
			// missing image key leaves the bitmap null for the fallback below.
			if(objJson.has("thumb"))
			{
				JSONArray jImageArray = objJson.getJSONArray("thumb");
				if(jImageArray.length()>0)
				{
					JSONObject objJsonImage = jImageArray.getJSONObject(0);
					if(objJsonImage.has("image"))
					{
						// get the image if the thumb of that array exists
						//Get Image and set it to ImageView
						ImageUrl = objJsonImage.getString("image");
						imageBitmap = ImageCache.getInstance(this).getImage(ImageUrl);
						if(imageBitmap == null)
						{			
							imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
						}
					}
					else
					{
						// else set the default image
						imageBitmap = null;
					}
				}
				else
				{
					// else set the default image
					imageBitmap = null;
				}
			}
			
			// No thumb available: show the placeholder and set ImageUrl to the facility id instead
			// of a URL.
			if(imageBitmap == null)
			{			
				imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
				ImageUrl = objJson.getString("id");						
			}

			//Find Image button and set it with the image from file
			ImageButton btnPlace = (ImageButton)findViewById(R.id.btnImgPlace);
			btnPlace.setImageBitmap(imageBitmap);	

			// These four static lists are read by the gallery and video screens; each is cleared
			// first so entries from an earlier facility never remain, and entries missing their
			// key are skipped, so the lists are filled independently of each other.
			DataStore.m_pGalleryImageUrlList.clear();
			//get images array
			if(objJson.has("images"))
			{
				JSONArray jImageArray = objJson.getJSONArray("images");
				
				//get child image array
				for (int i = 0; i < jImageArray.length(); i++)
				{
					JSONObject objJsonImage = jImageArray.getJSONObject(i);
					//get each image url from the array
					if(objJsonImage.has("image"))
					{
						String GalleryUrl = objJsonImage.getString("image");
						//Add the GalleryUrl to m_pGalleryImageUrlList to store it in local array
						DataStore.m_pGalleryImageUrlList.add(GalleryUrl);
					}
				}
			}
			
			DataStore.m_pGalleryVideoList.clear();
			if(objJson.has("videos_thumb"))
			{
				JSONArray jImageArray = objJson.getJSONArray("videos_thumb");
				
				//get child video thumb array
				for (int i = 0; i < jImageArray.length(); i++)
				{
					JSONObject objJsonImage = jImageArray.getJSONObject(i);
					//get each video thumb url from the array
					if(objJsonImage.has("video_thumb"))
					{
						String VideoUrl = objJsonImage.getString("video_thumb");
						//Add the url to m_pGalleryVideoList to store it in local array
						DataStore.m_pGalleryVideoList.add(VideoUrl);
					}
				}
			}	

			// Video titles from "videos_title" are stored in this list.
			DataStore.m_pGalleryImageTitleList.clear();
			if(objJson.has("videos_title"))
			{
				JSONArray jVideoArray = objJson.getJSONArray("videos_title");
				for (int i = 0; i < jVideoArray.length(); i++)
				{
					JSONObject objJsonImage = jVideoArray.getJSONObject(i);
					if(objJsonImage.has("video_title"))
					{
						String VideoTitle = objJsonImage.getString("video_title");
						DataStore.m_pGalleryImageTitleList.add(VideoTitle);
					}
				}
			}
			
			DataStore.m_pGalleryUrlVideoList.clear();

			if(objJson.has("videos"))
			{
				JSONArray jImageArray = objJson.getJSONArray("videos");
				
				//get child video array
				for (int i = 0; i < jImageArray.length(); i++)
				{
					JSONObject objJsonImage = jImageArray.getJSONObject(i);
					//get each video url from the array
					if(objJsonImage.has("video"))
					{
						String VideoUrl = objJsonImage.getString("video");
						//Add the url to m_pGalleryUrlVideoList to store it in local array
						DataStore.m_pGalleryUrlVideoList.add(VideoUrl);
					}
				}
			}
			
			// Counts the buttons actually added; when it stays zero the button strip is
			// hidden.
			int buttonCount=0;
			LinearLayout buttonScrollView = (LinearLayout) findViewById(R.id.linearLayout2);
			// getString throws when "notes" is absent; an empty string adds no notes button.
			// Buttons are added in order notes, images, videos.
			if(objJson.getString("notes").length() >0)
			{
				// Kept in DataStore so NotesDetailsActivity can show the text after this screen
				// finishes.
				DataStore.NotesDetails=objJson.getString("notes");
				ImageButton btnNotes = new ImageButton(this);				
				btnNotes.setOnClickListener(new View.OnClickListener() 
				{ 
					public void onClick(View viewParam) 
					{ 							 
						showNotesDetails();
					}
				});
				
				// The pressed state draws the "over" image on top of the normal background
				// resource.
				StateListDrawable states3 = new StateListDrawable();
				btnNotes.setBackgroundResource(buttonNormal[2]);			
				states3.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(buttonOver[2]));
				btnNotes.setImageDrawable(states3);				
				btnNotes.setPadding(0, 0, 0, 0);
				buttonCount++;
				buttonScrollView.addView(btnNotes);
			}
			
			// The image button is always built but added only when at least one gallery URL was
			// collected.
			ImageButton btnImageGallery = new ImageButton(this);
			btnImageGallery.setOnClickListener(new View.OnClickListener() 
			{ 
				public void onClick(View viewParam) 
				{ 							 
					showImageallery();
				}
			});
			
			StateListDrawable states1 = new StateListDrawable();
			btnImageGallery.setBackgroundResource(buttonNormal[0]);			
			states1.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(buttonOver[0]));
			btnImageGallery.setImageDrawable(states1);				
			btnImageGallery.setPadding(0, 0, 0, 0);
			if(DataStore.m_pGalleryImageUrlList.size() > 0)
			{
				buttonCount++;
				buttonScrollView.addView(btnImageGallery);
			}
			
			// Added only when a playable video URL exists; thumbnails alone do not add it.
			ImageButton btnVideoGallery = new ImageButton(this);
			btnVideoGallery.setOnClickListener(new View.OnClickListener() 
			{ 
				public void onClick(View viewParam) 
				{ 							 
					showVideoGallery();
				}
			});
			
			StateListDrawable states2 = new StateListDrawable();
			btnVideoGallery.setBackgroundResource(buttonNormal[1]);			
			states2.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(buttonOver[1]));
			btnVideoGallery.setImageDrawable(states2);				
			btnVideoGallery.setPadding(0, 0, 0, 0);
			if(DataStore.m_pGalleryUrlVideoList.size() > 0)
			{
				buttonCount++;
				buttonScrollView.addView(btnVideoGallery);
			}
			
			// With no buttons the strip is hidden and the details scroll view is re-anchored
			// directly below the header image with a 32 px gap.
			if(buttonCount ==0)
			{
				HorizontalScrollView bgButtonScrollView = (HorizontalScrollView)findViewById(R.id.ButtonScrollView1);
				bgButtonScrollView.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams DetailsRelativeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				DetailsRelativeLayout.addRule(RelativeLayout.BELOW, R.id.btnImgPlace);
				DetailsRelativeLayout.topMargin=32;
				ScrollView detailsView = (ScrollView)findViewById(R.id.scrollView2);
				detailsView.setLayoutParams(DetailsRelativeLayout);
				
			}
			
			RelativeLayout objLinearLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);
			// Title is 80% of the screen width and sits half a top bar down, e.g. height 800 gives
			// topBar 64 and topMargin 32.
			int topBar = (int)(m_nScreenHeight * .08);
			RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams((int)(m_nScreenWidth * .8), RelativeLayout.LayoutParams.WRAP_CONTENT);
			buttonRelativeLayout.topMargin = (int)(topBar * .5);	
			buttonRelativeLayout.leftMargin = 10;
			TextView txtPlaceDetailsTitle = new TextView(this); 
			txtPlaceDetailsTitle.setLayoutParams(buttonRelativeLayout);        
			txtPlaceDetailsTitle.setText(objJson.getString("name").toUpperCase());
			// The name is stored unchanged; only the displayed title is uppercased.
			DataStore.m_nSelectedNotesDetailsName = objJson.getString("name");
			txtPlaceDetailsTitle.setPadding(0, 0, 0, 0);	
			txtPlaceDetailsTitle.setSingleLine();
			txtPlaceDetailsTitle.setTextSize(17);
			txtPlaceDetailsTitle.setTextColor(getResources().getColor(R.color.TitleColor));
			txtPlaceDetailsTitle.setShadowLayer(2, 0, 0,getResources().getColor(R.color.TitleShadowColor));
			objLinearLayout2.addView(txtPlaceDetailsTitle);
			
			TextView txtTimingDetails = (TextView)findViewById(R.id.txtTimingDetails);
			txtTimingDetails.setText(""+objJson.getString("timing"));
			TextView timeTitle = (TextView)findViewById(R.id.txtTimeTitle);
			// Empty timing hides its label and leaves the value blank; otherwise the value is
			// shown as ": " plus the timing. Fee below follows the same rule.
			if(objJson.getString("timing").length() == 0)
			{
				timeTitle.setVisibility(View.INVISIBLE);
			}
			else
			{
				txtTimingDetails.setText(": "+objJson.getString("timing"));
			}
			
			TextView txtFeeDetails = (TextView)findViewById(R.id.txtFeesDetails);
			txtFeeDetails.setText(""+objJson.getString("fee"));
			TextView feeTitle = (TextView)findViewById(R.id.txtFeeTitle);
			if(objJson.getString("fee").length() == 0)
			{
				feeTitle.setVisibility(View.INVISIBLE);
			}
			else
			{
				txtFeeDetails.setText(": "+objJson.getString("fee"));
			}
			EditText txtNotesDetails = (EditText)findViewById(R.id.txtDescriptionDetails);
			txtNotesDetails.setText(objJson.getString("notes"));
			txtNotesDetails.setTextSize(14);
			TextView noteTitle = (TextView)findViewById(R.id.txtNotesTitle);
			noteTitle.setTextColor(0xff559222);
			// Notes and address hide only their label when empty; the text field then holds the
			// empty string.
			if(objJson.getString("notes").length() == 0)
			{
				noteTitle.setVisibility(View.INVISIBLE);
			}
			else
			{
				txtNotesDetails.setText(""+objJson.getString("notes"));
			}
			
			EditText txtAddrsDetails = (EditText)findViewById(R.id.txtAddressDetails);
			txtAddrsDetails.setText(""+objJson.getString("address"));
			txtAddrsDetails.setTextSize(15);
			TextView addressTitle = (TextView)findViewById(R.id.txtAddressTitle);
			addressTitle.setTextColor(0xff559222);
			if(objJson.getString("address").length() == 0)
			{
				addressTitle.setVisibility(View.INVISIBLE);
			}
			else
			{
				txtAddrsDetails.setText(""+objJson.getString("address"));
			}
		}
	}
	

	/**
	 * Sets the return tag, opens the notes screen and finishes this one.
	 */
	private void showNotesDetails()
	{
		Intent intent = new Intent();
		// Tag read by NotesDetailsActivity to pick where back returns.
		DataStore.m_nNotes_Deails_Tag = Constant.NOTES_DETAILS_FROM_FACILITY_DETAILS;
		intent.setClass(this, NotesDetailsActivity.class);
		startActivity(intent);
		// This screen is finished, so returning needs a new instance; GalleryActivity does that
		// for GALLERY_FROM_FACILITY.
		finish();		
	}
	
	/**
	 * Opens the image gallery on DataStore.m_pGalleryImageUrlList and finishes this screen.
	 */
	private void showImageallery()
	{		
		// The tag makes GalleryActivity's back key reopen this screen.
		DataStore.m_nGallery_Tag  = Constant.GALLERY_FROM_FACILITY;
		Intent intent = new Intent();
		intent.setClass(this, GalleryActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Opens the video list with the same GALLERY_FROM_FACILITY tag the image gallery uses.
	 */
	private void showVideoGallery()
	{		
		DataStore.m_nGallery_Tag = Constant.GALLERY_FROM_FACILITY;
		Intent intent = new Intent();
		intent.setClass(this, VideoListActivity.class);
		startActivity(intent);
		finish();
	}


	private void getFacilityDeatils() throws ParseException, JSONException, IOException
	{
		WebCache.callback = this;
		// The key joins FACILITY_DETAILS, "_getFacilityDetail_" and the id, e.g. id 42 ends in
		// "_getFacilityDetail_42"; the same string is matched in onDownloadComplete.
		WebApiString = WebCache.FACILITY_DETAILS+"_getFacilityDetail_"+DataStore.selectedFacilityServiceId;
		
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);			
		// A null result means the data is not ready; the loading indicator stays up until the
		// retry gets a result.
		if(resultObj != null)
		{
			hideLoading();
			// Only error 0 builds the screen; any other code shows the web service error alert.
			if(resultObj.getInt("error")==0)
			{
				createScrollView(resultObj);
			}
			else
			{
				showAlert(Constant.WEB_SERVICE_ERROR_MSG);
			}
		}
	}

	@Override
	public void onDownloadComplete(String webAPI)
	{
		// Ignores completions for other screens' requests, then repeats the lookup, which now
		// finds the downloaded data.
		if(WebApiString == webAPI)
		{
			try 
		 	{
				getFacilityDeatils();
			} 
		 	catch (ParseException e) 
		 	{
				e.printStackTrace();
			} 
		 	catch (JSONException e) 
		 	{
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}	
	@Override
	public void onImageDownloadComplete(String url) 
	{
		// Only the awaited header image replaces the placeholder; other downloads are ignored.
		if(url == ImageUrl)
		{
			Bitmap objImage = null;
			try {
				objImage = ImageCache.getInstance(this).getImage(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(objImage != null)
			{
				//Find Image button and set it with the image from file
				ImageButton btnPlace = (ImageButton)findViewById(R.id.btnImgPlace);
				btnPlace.setImageBitmap(objImage);	
			}
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

	}
	/*
	* Handles the search, back and menu keys; the menu key shows or hides the menu depending on the current state.
	*/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{	
		if (keyCode == KeyEvent.KEYCODE_SEARCH) 
		{				
			onSearchButtonClicked();
		} 
		else if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			loadingBack();
		} 
		else if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			if (DataStore.isMenuShow == false) 
			{
				super.showMenu();
			} 
			else 
			{
				super.hideMenu();
			}
		}
		// Every key release is reported as handled, whichever branch ran.
		return true;
	}

	@Override
	public void loadingBack()
	{
		// With the menu open, back asks whether to exit; otherwise it resets maxFacilityByIdCount
		// to 10, reopens the facility list and finishes.
		if(DataStore.isMenuShow == true)
			showExitAlert();
		else 
		{
			DataStore.maxFacilityByIdCount = 10;
			Intent intent = new Intent();
			intent.setClass(this,FacilityByIdActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
