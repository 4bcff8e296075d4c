/*
 * Reads the place id and the opening list's tag from shared preferences, asks WebCache for the
 * place's details and, once they arrive, builds the screen from the first result object: header
 * image, rating, title, description, timing, fee, season and a strip of buttons for the sections
 * that have data. Data the later screens need, such as gallery lists, coordinates, name and notes,
 * goes into the static DataStore. WebCache and ImageCache report finished downloads through
 * onDownloadComplete and onImageDownloadComplete, which redo the lookup that was waiting. Each
 * section button starts its screen and finishes this one; Back returns to the list named by the
 * tag.
 */
package com.mobile.keralatourism;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details of the place chosen in a list (prefs RouteMapPrefPlaceId and RouteMapPrefPlaceTag), with
 * its rating and the buttons to its notes, images, videos, facilities, emergency services and
 * route map.
 */
public class PlaceDetailsActivity extends BaseActivity implements WebCacheInterface, ImageCacheInterface {
	/**
	 * Set in onCreate when there is no connection, so a missing result shows the network alert;
	 * getPlaceDetailsById clears it after that alert, which therefore shows once.
	 */
	public boolean 	m_bIsOfflineMode = false;
	/**
	 * Keys of the two pending requests; onDownloadComplete matches the reported key against them
	 * to choose which lookup to rerun.
	 */
	public String	WebApiString ="";
	public String	RatingApiString ="";
	/**
	 * Key of the header image; onImageDownloadComplete updates the header only for this URL.
	 */
	public String	ImageUrl = "";
	/**
	 * Both are read in getPlaceDetailsById, with 0 when the preference is absent; the tag picks
	 * the list that Back returns to.
	 */
	int nPlaceId = 0;
	int nPlaceTag = 0;

	/**
	 * Normal and pressed images per button index: 0 notes, 1 images, 2 videos, 3 facilities, 4
	 * emergency, 5 route map; the same index picks the screen in showView, so both arrays and that
	 * switch must stay in step.
	 */
	int[] buttonNormal = new int[]{
			R.drawable.place_btn_notes_nrml,
			R.drawable.btn_place_images_nrml,
			R.drawable.btn_place_videos_nrml,
			R.drawable.btn_place_facilites_nrml,
			R.drawable.btn_place_emergency_nrml,
			R.drawable.btn_place_route_map_nrml};

	int[] buttonOver = new int[]{
			R.drawable.place_btn_notes_ovr,
			R.drawable.btn_place_images_ovr,
			R.drawable.btn_place_videos_ovr,
			R.drawable.btn_place_facilites_ovr,
			R.drawable.btn_place_emergency_ovr,
			R.drawable.btn_place_route_map_ovr};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_details);
		super.createMenu();
		// Registered before any lookup so that image downloads started while building the screen
		// report back to this activity.
		ImageCache.callback = this;
		// The header image is decoded at full size.
		DataStore.m_bIsFromThumb = false;
		// Restores the DataStore saved by the previous screen before this one reads or overwrites
		// its fields.
		loadDataValue();
		if(!isInternetOn()) {
			m_bIsOfflineMode= true;
		}
		else {
			// The loading view stays up until a lookup returns data.
			showLoading();
		}

		try {
			// A parse, JSON or I/O failure is only logged, leaving the screen built as far as it
			// got.
			getPlaceDetailsById();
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
		// The fields set for the next screen are saved before that screen restores DataStore.
		saveDataValue();
		super.onPause();
	}

	/**
	 * Also runs from onDownloadComplete: a cached result builds the screen, a missing one waits
	 * for that callback, and offline the network alert is shown instead.
	 */
	private void getPlaceDetailsById() throws ParseException, JSONException, IOException {
		WebCache.callback = this;
		SharedPreferences settings = getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, Context.MODE_PRIVATE);
		nPlaceId = settings.getInt(Constant.ROUTE_MAP_PREF_PLACE_ID, 0);
		nPlaceTag = settings.getInt(Constant.ROUTE_MAP_PREF_PLACE_TAG, 0);
		// WebAPIDownloadTask drops the first underscore part and turns the rest into path
		// segments, so place 12 is fetched as WEB_URL/getPlaceDetails/12 followed by the device
		// id.
		WebApiString = WebCache.PLACE_DETAILS_BY_ID + "_getPlaceDetails" + "_" + nPlaceId + "_" + getTelephonyDeviceId();
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);
		if(resultObj != null) {
			hideLoading();
			// A non-zero error field shows only the alert and leaves the screen empty.
			if(resultObj.getInt("error") == 0) {
				createScrollView(resultObj);
			}
			else {
				showAlert(Constant.WEB_SERVICE_ERROR_MSG);
			}
		} else {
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
		mainScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		RelativeLayout objLinearLayout = (RelativeLayout)findViewById(R.id.relativeLayout1);
		RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The top bar takes 8% of the height: for 800 pixels, 800 - (int)(800 * 0.92) = 800 - 736
		// = 64, plus TOP_MARGIN_VALUE.
		mainScrollViewParam.topMargin = (m_nScreenHeight - ((int)(m_nScreenHeight * 0.92)))+Constant.TOP_MARGIN_VALUE;
		objLinearLayout.setLayoutParams(mainScrollViewParam);

		// Only the first object of the result array is used.
		JSONObject objJson = resultObj.getJSONArray("result").getJSONObject(0);
		// Without a thumbnail the id stands in for the URL, so no download matches it.
		ImageUrl = objJson.getString("id");
		Bitmap imageBitmap = null;
		if(objJson.has("thumb")) {
			JSONArray jImageArray = objJson.getJSONArray("thumb");
			if(jImageArray.length() > 0 && jImageArray.getJSONObject(0).has("image")) {
				ImageUrl = jImageArray.getJSONObject(0).getString("image");
				imageBitmap = ImageCache.getInstance(this).getImage(ImageUrl);
			}
		}
		// A header not yet cached shows the no_image picture until onImageDownloadComplete
		// replaces it.
		if(imageBitmap == null) {
			imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
		}
		ImageButton btnPlace =(ImageButton)findViewById(R.id.btnImgPlace);
		btnPlace.setImageBitmap(imageBitmap);

		// The shared gallery lists are cleared so nothing of a previously viewed item remains.
		fillList(objJson, "images", "image", DataStore.m_pGalleryImageUrlList);
		fillList(objJson, "videos_thumb", "video_thumb", DataStore.m_pGalleryVideoList);
		fillList(objJson, "videos_title", "video_title", DataStore.m_pGalleryImageTitleList);
		fillList(objJson, "videos", "video", DataStore.m_pGalleryUrlVideoList);

		// Read by the facility, emergency and route screens; getString throws JSONException for a
		// missing key, which onCreate only logs, so the rest of the screen stays unbuilt.
		DataStore.m_pPlaceLatitude = objJson.getString("latitude");
		DataStore.m_pPlaceLongitude = objJson.getString("longitude");
		DataStore.m_nSelectedPlaceName = objJson.getString("name");
		DataStore.m_nSelectedNotesDetailsName = objJson.getString("name");

		LinearLayout buttonScrollView = (LinearLayout)findViewById(R.id.linearLayout2);
		// Buttons are added in index order and only for sections with data: a place with notes but
		// no images, videos or coordinates gets a single button.
		if(objJson.getString("notes").length() > 0) {
			DataStore.NotesDetails = objJson.getString("notes");
			addButton(buttonScrollView, 0);
		}
		if(DataStore.m_pGalleryImageUrlList.size() > 0) {
			addButton(buttonScrollView, 1);
		}
		if(DataStore.m_pGalleryUrlVideoList.size() > 0) {
			addButton(buttonScrollView, 2);
		}
		// Facilities, emergency services and the route are found from the place's coordinates.
		if(DataStore.m_pPlaceLatitude.length() > 0 && DataStore.m_pPlaceLongitude.length() > 0) {
			addButton(buttonScrollView, 3);
			addButton(buttonScrollView, 4);
			addButton(buttonScrollView, 5);
		}

		RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBar1);
		ratingBar.setRating(Float.parseFloat(objJson.getString("rating")));
		TextView txtRateNow = (TextView)findViewById(R.id.textRateThis);
		txtRateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRatingDialog();
			}
		});

		RelativeLayout objLinearLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);
		// For a height of 800 the bar is 64 pixels, so the title sits 32 below the top, on one
		// line, 80% of the screen wide.
		int topBar =  (int)(m_nScreenHeight * 0.08);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(m_nScreenWidth * 0.8), RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int)(topBar * 0.5);
		layoutParams.leftMargin = 10;
		TextView txtPlaceDetailsTitle = new TextView(this);
		txtPlaceDetailsTitle.setLayoutParams(layoutParams);
		txtPlaceDetailsTitle.setText(objJson.getString("name").toUpperCase());
		txtPlaceDetailsTitle.setPadding(0,0, 0, 0);
		txtPlaceDetailsTitle.setTextSize(17);
		txtPlaceDetailsTitle.setSingleLine();
		txtPlaceDetailsTitle.setTextColor(getResources().getColor(R.color.TitleColor));
		txtPlaceDetailsTitle.setShadowLayer(2,0f,0f,this.getResources().getColor(R.color.TitleShadowColor));
		objLinearLayout2.addView(txtPlaceDetailsTitle);

		TextView txtDescriptionDetails = (TextView)findViewById(R.id.txtDescriptionDetails);
		txtDescriptionDetails.setText(objJson.getString("description"));
		// Lets a long description scroll inside its own view.
		txtDescriptionDetails.setMovementMethod(new ScrollingMovementMethod());

		showDetail(objJson.getString("timing"), R.id.txtTime, R.id.txtTimeDetails);
		showDetail(objJson.getString("fee"), R.id.txtFee, R.id.txtFeeDetails);
		showDetail(objJson.getString("season"), R.id.txtSeason, R.id.txtSeasonDetails);
	}

	/**
	 * An entry adds its item only when that key is present, so the lists can differ in length:
	 * three video objects with one lacking video give a video list of two. A missing array leaves
	 * the list empty.
	 */
	private void fillList(JSONObject objJson, String arrayName, String itemName, ArrayList<String> list) throws JSONException {
		list.clear();
		if(objJson.has(arrayName)) {
			JSONArray jArray = objJson.getJSONArray(arrayName);
			for(int index=0; index < jArray.length(); index++) {
				if(jArray.getJSONObject(index).has(itemName)) {
					list.add(jArray.getJSONObject(index).getString(itemName));
				}
			}
		}
	}

	// An empty value hides its label; otherwise the value follows the label after ": ".
	private void showDetail(String value, int titleId, int detailsId) {
		TextView details = (TextView)findViewById(detailsId);
		details.setText(value);
		if(value.length() == 0) {
			// INVISIBLE keeps the label's space, so the rows below do not move.
			findViewById(titleId).setVisibility(View.INVISIBLE);
		}
		else {
			details.setText(": " + value);
		}
	}

	private void addButton(LinearLayout buttonScrollView, final int index) {
		ImageButton button = new ImageButton(this);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showView(index);
			}
		});
		StateListDrawable states = new StateListDrawable();
		// The normal image is the background and the image drawable has only a pressed state, so
		// the over image appears on top only while pressed.
		button.setBackgroundResource(buttonNormal[index]);
		states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(buttonOver[index]));
		button.setImageDrawable(states);
		button.setPadding(0, 0, 0, 0);
		buttonScrollView.addView(button);
	}

	/**
	 * Each branch sets the DataStore flags its screen reads; this activity finishes after starting
	 * it, leaving it off the back stack.
	 */
	private void showView(int index) {
		Intent intent = new Intent();
		switch(index) {
		case 0:
			DataStore.m_nNotes_Deails_Tag = Constant.NOTES_DETAILS_FROM_PLACE_DETAILS;
			intent.setClass(this, NotesDetailsActivity.class);
			break;
		case 1:
			DataStore.m_nGallery_Tag = Constant.GALLERY_FROM_PLACE_DETAILS;
			intent.setClass(this, GalleryActivity.class);
			break;
		case 2:
			DataStore.m_nGallery_Tag = Constant.GALLERY_FROM_PLACE_DETAILS;
			intent.setClass(this, VideoListActivity.class);
			break;
		case 3:
			intent.setClass(this, FacilityActivity.class);
			break;
		case 4:
			DataStore.m_bisEmergencyFromPlace = true;
			intent.setClass(this, EmergencyActivity.class);
			break;
		default:
			// Without a current fix both current coordinates are saved as empty strings; the
			// preferences are committed before the map starts.
			Location location = getCurrentLocation();
			SharedPreferences.Editor editor = getSharedPreferences(MapActivity.MAP_PREFS_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(MapActivity.MAP_PREFS_CURRENT_LAT, location == null ? "" : String.valueOf(location.getLatitude()));
			editor.putString(MapActivity.MAP_PREFS_CURRENT_LONG, location == null ? "" : String.valueOf(location.getLongitude()));
			editor.putString(MapActivity.MAP_PREFS_PLACE_LAT, DataStore.m_pPlaceLatitude);
			editor.putString(MapActivity.MAP_PREFS_PLACE_LONG, DataStore.m_pPlaceLongitude);
			editor.putBoolean("MapActivityOnResume", false);
			editor.commit();
			intent.setClass(this, MapActivity.class);
			break;
		}
		startActivity(intent);
		finish();
	}

	private void showRatingDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.ratingalertdialog, (ViewGroup) findViewById(R.id.layout_root));
		final RatingBar ratingBarOne = (RatingBar) layout.findViewById(R.id.ratingBarOne);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Rate this").setView(layout)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(isInternetOn()) {
							// The rating is truncated, so 3.5 stars is sent as 3, and the key is
							// fetched as WEB_URL/setRating/place id/rating/device id.
							RatingApiString = WebCache.SET_RATING + "_setRating" + "_" + nPlaceId + "_" + (int) ratingBarOne.getRating() + "_" + getTelephonyDeviceId();
							showLoading();
							try {
								getRating();
							} catch (ParseException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else {
							showAlert("Unable to retrieve data from server, Please check your internet connection and try again...  ");
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * As with the details, a missing result waits for onDownloadComplete to call this again; the
	 * bar then shows the rating the service returns.
	 */
	private void getRating() throws ParseException, JSONException {
		WebCache.callback = this;
		JSONObject resultObj = WebCache.getWebDataForAPI(RatingApiString, 1);
		if(resultObj != null) {
			hideLoading();
			if(resultObj.getInt("error") == 0) {
				RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBar1);
				ratingBar.setRating(Float.parseFloat(resultObj.getJSONArray("result").getJSONObject(0).getString("rating")));
			}
			else {
				showAlert(Constant.WEB_SERVICE_ERROR_MSG);
			}
		}
	}

	@Override
	public void onDownloadComplete(String webAPI) {
		try {
			// Compares with ==, so only the very String object reported matches; the download task
			// reports an instance taken from its queue.
			if(WebApiString == webAPI) {
				getPlaceDetailsById();
			}
			else if(RatingApiString == webAPI) {
				getRating();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onImageDownloadComplete(String url) {
		// Identity comparison again: an image other than the current header is ignored, and a
		// failed cache read keeps the current picture.
		if(url == ImageUrl) {
			Bitmap objImage = null;
			try {
				objImage = ImageCache.getInstance(this).getImage(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(objImage != null) {
				ImageButton btnPlace =(ImageButton)findViewById(R.id.btnImgPlace);
				btnPlace.setImageBitmap(objImage);
			}
		}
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
			if(!DataStore.isMenuShow){
				super.showMenu();
			}
			else{
				super.hideMenu();
			}
		}
		// Every key is consumed, whatever its code.
		return true;
	}

	@Override
	public void loadingBack(){
		// With the menu open, Back asks to exit instead of leaving the screen.
		if(DataStore.isMenuShow)
		{
			showExitAlert();
		}
		else
		{
			Intent intent = new Intent();
			// return to the list that opened the place
			switch(nPlaceTag){
			case Constant.PLACE_DETAILS_FROM_CATEGORY:
				intent.setClass(this, PlaceByCategoryActivity.class);
				break;
			case Constant.PLACE_DETAILS_FROM_TOP_RATED:
				intent.setClass(this, TopRatedActivity.class);
				break;
			case Constant.PLACE_DETAILS_FROM_MOST_VIEWED:
				intent.setClass(this, MostViewedActivity.class);
				break;
			case Constant.PLACE_DETAILS_FROM_RECENTLY_ADDED:
				intent.setClass(this, RecentlyAddedActivity.class);
				break;
			case Constant.PLACE_DETAILS_FROM_SEARCH:
				intent.setClass(this, SearchActivity.class);
				break;
			case Constant.PLACE_DETAILS_FROM_AROUND_ME:
				intent.setClass(this, AroundMeActivity.class);
				break;
			}
			// A tag no case knows leaves the intent without a component, so the screen only
			// finishes.
			if(intent.getComponent() != null) {
				startActivity(intent);
			}
			finish();
		}
	}
}
