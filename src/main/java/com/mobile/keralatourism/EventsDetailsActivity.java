/*
 * Shows the details of the single event whose id is in DataStore.selectedeventId. onCreate
 * restores saved data, registers this activity as the image cache callback and asks WebCache for
 * the event JSON under a key built from that id. A non-null result goes to createScrollView, which
 * fills the layout, copies gallery, video and notes data into DataStore and adds one button per
 * kind of content present. A null result leaves the screen waiting until onDownloadComplete
 * reports the same key and reruns the fetch. The notes, gallery and back actions each set a
 * DataStore tag, start another activity and finish this one.
 */
package com.mobile.keralatourism;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

public class EventsDetailsActivity extends BaseActivity implements WebCacheInterface, ImageCacheInterface{
	/**
	 * Set in onCreate when there is no connection and read once by getEventDeatilsById. It is
	 * cleared there after the network alert, so a later null result shows no second alert.
	 */
	public boolean 	m_bIsOfflineMode = false;
	/**
	 * Key of the pending request. onDownloadComplete compares it with == (by reference), so the
	 * callback must pass back this same String object for the fetch to rerun.
	 */
	public String	WebApiString ="";
	/**
	 * URL whose download should refresh the thumbnail. It is also compared with == in
	 * onImageDownloadComplete, and it is set to the event id when the event has no thumbnail.
	 */
	public String	ImageUrl = "";
	
	/**
	 * Indexed 0 for images, 1 for videos and 2 for notes. These are used as button backgrounds,
	 * and buttonOver supplies the matching pressed-state image.
	 */
	int[] buttonNormal = new int[]{							
			R.drawable.btn_place_images_nrml,
			R.drawable.btn_place_videos_nrml,
			R.drawable.place_btn_notes_nrml};	
	
	int[] buttonOver = new int[]{							
			R.drawable.btn_place_images_ovr,
			R.drawable.btn_place_videos_ovr,
			R.drawable.place_btn_notes_ovr};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_details);	
		super.createMenu();
		// ImageCache.callback is static and is registered before the fetch, so image downloads
		// started while building the view report back to this activity.
		ImageCache.callback = this;
		 // Paired with saveDataValue in onPause.
		 loadDataValue();
		 // The offline flag must be set before the fetch so that a null result in
		 // getEventDeatilsById can show the network error.
		 if(!isInternetOn()) {
			 m_bIsOfflineMode= true;
		 }
		 else {
			 // The loading indicator is shown only when online and is hidden only when a non-null
			 // result arrives.
			 showLoading();
		 }
		 
		 // Failures are only printed, which leaves the layout unfilled.
		 try {
			 	getEventDeatilsById();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	
	}
	
	@Override
	public void onPause() {
		saveDataValue();
		super.onPause();
	}
	
	/**
	 * WebCache.callback is reset on every call. For id 42 the key is EVENTS_DETAILS_BY_ID followed
	 * by "_getEventDetail_42".
	 */
	private void getEventDeatilsById() throws ParseException, JSONException, IOException {
		WebCache.callback = this;
		WebApiString = WebCache.EVENTS_DETAILS_BY_ID + "_getEventDetail_" + DataStore.selectedeventId;
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);
		if(resultObj != null) {	
				hideLoading();	
				// The key "error" must be present, or getInt throws. A value of 0 is the only case
				// that builds the view.
				if(resultObj.getInt("error") == 0)	{
					createScrollView(resultObj);
				}					
				else {
					showAlert(Constant.WEB_SERVICE_ERROR_MSG);
				}
		} else {
			// When the device is online, a null result shows nothing and leaves the loading
			// indicator up until onDownloadComplete calls this method again.
			if(m_bIsOfflineMode){
				m_bIsOfflineMode = false;
				showAlert(Constant.NETWORK_ERROR_MSG);
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}

	private void createScrollView(JSONObject resultObj) throws JSONException, IOException {
			ScrollView mainScrollView = (ScrollView)findViewById(R.id.scrollView1);
			mainScrollView.setVisibility(View.VISIBLE); 
			// setOverScrollMode is looked up by reflection as older platforms lack it
			try {
			    Method setOverScroll = mainScrollView.getClass().getMethod("setOverScrollMode", Integer.TYPE);
			    // If the method is missing or the call fails, the exception is swallowed and the
			    // scroll view keeps its default over-scroll behaviour.
			    if (setOverScroll != null) {
			        try {
			            setOverScroll.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
			        } catch (InvocationTargetException e) {
			        } catch (IllegalAccessException e) {
			        }
			    }
			} catch (NoSuchMethodException e) {
			}
			
			RelativeLayout objLinearLayout = (RelativeLayout)findViewById(R.id.relativeLayout1);
			RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The top margin is the screen height minus 92% of it, plus a constant. For a height
			// of 800 this gives 800 - 736 = 64, plus TOP_MARGIN_VALUE.
			mainScrollViewParam.topMargin = (m_nScreenHeight - ((int)(m_nScreenHeight * 0.92)))+Constant.TOP_MARGIN_VALUE;					
			objLinearLayout.setLayoutParams(mainScrollViewParam);
			
			// load the event details
			JSONArray jArray = resultObj.getJSONArray("result");				
			// Only the first element of "result" is used.
			JSONObject objJson = jArray.getJSONObject(0);
			if(objJson != null) {
				Bitmap imageBitmap = null;								
				// The thumbnail comes from the first "thumb" entry. On a cache miss the
				// placeholder is shown, and onImageDownloadComplete swaps in the real image when
				// the cache reports ImageUrl.
				if(objJson.has("thumb")) {
					JSONArray jImageArray = objJson.getJSONArray("thumb");
					if(jImageArray.length() > 0)
					{						
						 JSONObject objJsonImage = jImageArray.getJSONObject(0);
						 if(objJsonImage.has("image"))
						 {
							 ImageUrl = objJsonImage.getString("image");
							 imageBitmap = ImageCache.getInstance(this).getImage(ImageUrl);
							 if(imageBitmap == null)
							 {
								 imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
							 }
							 
						 }
					}
				}
				// With no thumbnail, the key becomes the event id, so a real image URL from the
				// cache will not match it.
				if(imageBitmap == null)
				{
					imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);			
					ImageUrl = objJson.getString("id");			
				}
				
				ImageButton btnPlace =(ImageButton)findViewById(R.id.btnImgPlace);
				btnPlace.setImageBitmap(imageBitmap);
				
				// The shared DataStore lists are cleared first so that entries from a previously
				// viewed event do not reach the gallery screens. Entries lacking the expected key
				// are skipped.
				DataStore.m_pGalleryImageUrlList.clear();
				if(objJson.has("images")) {
				JSONArray jImageArray = objJson.getJSONArray("images");
				for(int index=0; index < jImageArray.length(); index++) {					 
					JSONObject objJsonImage = jImageArray.getJSONObject(index);
					if(objJsonImage.has("image")){
						
							DataStore.m_pGalleryImageUrlList.add(objJsonImage.getString("image"));
					}
				}
				}
				DataStore.m_pGalleryVideoList.clear();
				// video thumbs
				if(objJson.has("videos_thumb")) {
				JSONArray jImageArray = objJson.getJSONArray("videos_thumb");
				for(int index=0; index < jImageArray.length(); index++) {					 
					JSONObject objJsonImage = jImageArray.getJSONObject(index);
					if(objJsonImage.has("video_thumb")){
						String	VideoUrl = objJsonImage.getString("video_thumb");
						DataStore.m_pGalleryVideoList.add(VideoUrl);
					}
				}
				}
				
				// Video titles are stored in m_pGalleryImageTitleList. The four lists are filled
				// independently, so their lengths can differ.
				DataStore.m_pGalleryImageTitleList.clear();
				// video titles
				if(objJson.has("videos_title")) {
				JSONArray jVideoArray = objJson.getJSONArray("videos_title");
				for(int index=0; index < jVideoArray.length(); index++) {					 
					JSONObject objJsonImage = jVideoArray.getJSONObject(index);
					if(objJsonImage.has("video_title")){
						DataStore.m_pGalleryImageTitleList.add(objJsonImage.getString("video_title"));
					}
				}
				}
				
				DataStore.m_pGalleryUrlVideoList.clear();
				// videos
				if(objJson.has("videos")) {
				JSONArray jImageArray = objJson.getJSONArray("videos");
				for(int index=0; index < jImageArray.length(); index++) {
					 
					JSONObject objJsonImage = jImageArray.getJSONObject(index);
					if(objJsonImage.has("video")){
						
						String	VideoUrl = objJsonImage.getString("video");
						DataStore.m_pGalleryUrlVideoList.add(VideoUrl);
						
					}
				}
				}

				LinearLayout buttonScrollView = (LinearLayout)findViewById(R.id.linearLayout2);
				
				// The "notes" key must exist, or getString throws. The buttons are added in the
				// order notes, images, videos, and each appears only when its content is
				// non-empty.
				if(objJson.getString("notes").length() > 0){
					DataStore.NotesDetails = objJson.getString("notes");
					ImageButton btnNotes = new ImageButton(this);
					btnNotes.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {						
							showNotesDetails();
						}
					});
					// The normal image is set as the background, and the pressed image sits in a
					// StateListDrawable with only a pressed state. The overlay therefore shows
					// only while the button is touched.
					StateListDrawable states3 = new StateListDrawable();
					btnNotes.setBackgroundResource(buttonNormal[2]);
					states3.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(buttonOver[2]));
					btnNotes.setImageDrawable(states3);
					btnNotes.setPadding(0, 0, 0, 0);
					buttonScrollView.addView(btnNotes);
				}
				
				ImageButton btnImageGallery = new ImageButton(this);
				btnImageGallery.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						showImageallery();
					}
				});
				StateListDrawable states1 = new StateListDrawable();
				btnImageGallery.setBackgroundResource(buttonNormal[0]);
				states1.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(buttonOver[0]));
				btnImageGallery.setImageDrawable(states1);
				btnImageGallery.setPadding(0, 0, 0, 0);
				// The button is always built but is attached only when at least one gallery image
				// URL was collected.
				if(DataStore.m_pGalleryImageUrlList.size() > 0){	
					buttonScrollView.addView(btnImageGallery);
				}
								
				ImageButton btnVideoGallery = new ImageButton(this);
				btnVideoGallery.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						showVideoGallery();
					}
				});
				StateListDrawable states2 = new StateListDrawable();
				btnVideoGallery.setBackgroundResource(buttonNormal[1]);
				states2.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(buttonOver[1]));
				btnVideoGallery.setImageDrawable(states2);
				btnVideoGallery.setPadding(0, 0, 0, 0);
				// The video button depends on the "videos" list only, not on the thumbnails or
				// titles.
				if(DataStore.m_pGalleryUrlVideoList.size() > 0){	
					buttonScrollView.addView(btnVideoGallery);
				}
				
				// events have no rating, so the rating views are hidden
				RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBar1);
				ratingBar.setVisibility(View.INVISIBLE);
				
				TextView rating = (TextView)findViewById(R.id.TextRatingTitle);
				rating.setVisibility(View.INVISIBLE);
				
				TextView txtRateNow = (TextView)findViewById(R.id.textRateThis);
				txtRateNow.setVisibility(View.INVISIBLE);
								
				RelativeLayout objLinearLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);				
				
				// For a height of 800, topBar is 64 and the title's top margin is 32. For a width
				// of 480, the title is 384 pixels wide.
				int topBar =  (int)(m_nScreenHeight * 0.08);
				
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(m_nScreenWidth * 0.8), RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = (int)(topBar * 0.5); 
				layoutParams.leftMargin = 10;
				
				TextView txtPlaceDetailsTitle = new TextView(this);
				txtPlaceDetailsTitle.setLayoutParams(layoutParams);
				
				TextView txtDescriptionDetails = (TextView)findViewById(R.id.txtDescriptionDetails);					
				txtDescriptionDetails.setText(objJson.getString("description"));
				
				txtDescriptionDetails.setMovementMethod(new ScrollingMovementMethod());
				
				// The title is shown in upper case, while DataStore keeps the original case for
				// the notes screen.
				txtPlaceDetailsTitle.setText(objJson.getString("title").toUpperCase());
				DataStore.m_nSelectedNotesDetailsName = objJson.getString("title");
				txtPlaceDetailsTitle.setPadding(0,0, 0, 0);
				txtPlaceDetailsTitle.setTextSize(17);
				txtPlaceDetailsTitle.setSingleLine();
				txtPlaceDetailsTitle.setTextColor(getResources().getColor(R.color.TitleColor));
				txtPlaceDetailsTitle.setShadowLayer(2,0f,0f,this.getResources().getColor(R.color.TitleShadowColor));			
				objLinearLayout2.addView(txtPlaceDetailsTitle);
				
				TextView txtDurationDetails = (TextView)findViewById(R.id.txtTimeDetails);
				txtDurationDetails.setText("" + objJson.getString("duration"));
				
				TextView timeTitle = (TextView)findViewById(R.id.txtTime);
				// An empty duration hides the label and leaves an empty value. Otherwise the value
				// is prefixed with ": ". Fee and venue follow the same pattern.
				if(objJson.getString("duration").length() == 0)
				{					
					timeTitle.setVisibility(View.INVISIBLE);					
				}
				else
				{
					txtDurationDetails.setText(": " + objJson.getString("duration"));
				}
					
				TextView txtFeeDetails = (TextView)findViewById(R.id.txtFeeDetails);
				txtFeeDetails.setText("" + objJson.getString("fee"));
				
				TextView feeTitle = (TextView)findViewById(R.id.txtFee);
				if( objJson.getString("fee").length() == 0)
				{
					feeTitle.setVisibility(View.INVISIBLE);
				}
				else
				{
					txtFeeDetails.setText(": " + objJson.getString("fee"));
				}
				
				TextView txtVenueDetails = (TextView)findViewById(R.id.txtSeasonDetails);
				txtVenueDetails.setText("" + objJson.getString("venue"));
				
				TextView seasonTitle = (TextView)findViewById(R.id.txtSeason);
				if(objJson.getString("venue").length() == 0)
				{
					seasonTitle.setVisibility(View.INVISIBLE);
				}
				else
				{
					// Venue reuses the season views, so the label text is replaced here.
					seasonTitle.setText("     Venue    ");
					txtVenueDetails.setText(": " + objJson.getString("venue"));
				}
				
				
			}
		
	}
		
	/**
	 * The tag tells NotesDetailsActivity which screen opened it. finish removes this activity, so
	 * going back relies on the opened screen.
	 */
	private void showNotesDetails(){
		Intent intent = new Intent();
		DataStore.m_nNotes_Deails_Tag = Constant.NOTES_DETAILS_FROM_EVENTS_DETAILS;		
		intent.setClass(this, NotesDetailsActivity.class);
		startActivity(intent);
		finish();
		}	
	private void showImageallery() {
		// Both galleries share the GALLERY_FROM_EVENTS tag and read the lists filled in
		// createScrollView.
		DataStore.m_nGallery_Tag = Constant.GALLERY_FROM_EVENTS;
		Intent intent = new Intent();
		intent.setClass(this, GalleryActivity.class);
		startActivity(intent);
		finish();
	}
	private void showVideoGallery(){
		DataStore.m_nGallery_Tag = Constant.GALLERY_FROM_EVENTS;
		Intent intent = new Intent();
		intent.setClass(this, VideoListActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onDownloadComplete(String webAPI) {
		// Only the completion for this activity's current key triggers a refetch. That refetch now
		// finds the data cached and builds the view.
		if(WebApiString == webAPI)
		{
			 try {
					getEventDeatilsById();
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
		// The thumbnail is replaced only when the completed URL is the same String object as
		// ImageUrl and the cache returns a bitmap.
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
				ImageButton btnPlace =(ImageButton)findViewById(R.id.btnImgPlace);
				btnPlace.setImageBitmap(objImage);
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
			super.onDestroy();
        }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			onSearchButtonClicked();
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadingBack();
		}	
		else if (keyCode == KeyEvent.KEYCODE_MENU){
			 // The MENU key toggles the menu according to DataStore.isMenuShow.
			 if(!DataStore.isMenuShow){
				 super.showMenu();	
			 }
			 else{
				 super.hideMenu();
			 }
		}

		return true;
	}
	
	@Override
	public void loadingBack(){
		// While the menu is shown, BACK shows the exit alert instead of navigating.
		if(DataStore.isMenuShow)
		{
			 showExitAlert();
		}
		else
		{
			Intent intent = new Intent();
			// return to the screen that opened the event details
			switch(DataStore.m_nEvents_Deails_Tag){
			case Constant.EVENTS_DETAILS_FROM_EVENTS:			
				intent.setClass(this, EventsActivity.class);
				startActivity(intent);
				finish();				
				break;
			case Constant.EVENTS_DETAILS_FROM_SEARCH:
				intent.setClass(this, SearchActivity.class);
				startActivity(intent);
				finish();
				break;
			case Constant.EVENTS_DETAILS_FROM_RECENTLY_ADDED:
				intent.setClass(this, RecentlyAddedActivity.class);
				startActivity(intent);
				finish();
				break;	
			}
			finish();
		}
		 
	}
}
