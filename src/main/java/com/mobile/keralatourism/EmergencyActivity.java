/*
 * Shows the emergency services near the user's current location, or near a place chosen elsewhere,
 * as a two-column grid of image buttons. onCreate registers for image callbacks, notes whether the
 * device is offline and calls getEmergency. getEmergency builds a request key from the coordinates
 * and asks WebCache for data. When that returns null, onDownloadComplete calls getEmergency again
 * once the matching key arrives. createMainScrollView builds the grid and records each button in
 * m_pImageButtonMap so onImageDownloadComplete can later replace its placeholder. State shared
 * with other screens passes through static DataStore fields, such as the from-place flag, the
 * place coordinates and the selected emergency id and name.
 */
package com.mobile.keralatourism;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyActivity extends BaseActivity implements
		WebCacheInterface, ImageCacheInterface {

	//FOR OFFLINE MODE CHECKING
	public boolean m_bIsOfflineMode = false;
	/**
	 * Key of this activity's last WebCache request. onDownloadComplete only reacts to a callback
	 * carrying this key.
	 */
	public String WebApiString = "";

	HashMap<String, Object> m_EmergencyMap = new HashMap<String, Object>();
	/**
	 * Keyed by thumbnail URL, or by service id when the entry has no thumbnail. A second entry
	 * with the same key replaces the earlier button, so only the last one gets the downloaded
	 * image.
	 */
	public HashMap<String, ImageButton> m_pImageButtonMap = new HashMap<String, ImageButton>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency);
		super.createMenu();
		loadDataValue();
		// Registers this activity so finished image downloads reach onImageDownloadComplete.
		ImageCache.callback = this;

		//FOR OFFLINE MODE CHECKING

		if (!isInternetOn()) {			
			m_bIsOfflineMode = true;
		}
		else{
			// The loading indicator is shown only when online. getEmergency hides it once a result
			// is returned.
			showLoading();
		}
		
		try {
			// With the from-place flag set, the location is not needed because getEmergency reads
			// DataStore coordinates instead.
			if(isCurrentLocationAvailable()||DataStore.m_bisEmergencyFromPlace){
				getEmergency(getCurrentLocation());
			}else{
				hideLoading();
				showAlert(Constant.LOCATION_SERVICE_ERROR_MSG);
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
	public void onPause() {
		saveDataValue();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void getEmergency(Location loc) throws ParseException,
			JSONException, IOException
	{
		String Lat;
		String Long;
		// A place lookup takes its coordinates from DataStore and ignores loc. Otherwise loc must
		// be non-null.
		if(DataStore.m_bisEmergencyFromPlace)
		{
			Lat = "_"+DataStore.m_pPlaceLatitude;
			Long = "_"+DataStore.m_pPlaceLongitude;
		}
		else
		{
			Lat = "_"+String.valueOf(loc.getLatitude());
			Long = "_"+String.valueOf(loc.getLongitude());
		}
		WebCache.callback = this;
		// For example, latitude 9.93 and longitude 76.26 give ALL_EMERGENCY +
		// "_getEmergencyService_9.93_76.26_" followed by DISTANCE_CIRCLE.
		WebApiString = WebCache.ALL_EMERGENCY+"_getEmergencyService"+Lat+Long+"_"+Constant.DISTANCE_CIRCLE;
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);

		if (resultObj != null) {
			// Only error 0 builds the grid. The loading indicator is hidden for any returned
			// result, including an error.
			if (resultObj.getInt("error") == 0) {
				createMainScrollView(resultObj);
			}
			hideLoading();
		}
		else{
			//FOR OFFLINE MODE CHECKING
			if(m_bIsOfflineMode){	
				m_bIsOfflineMode = false;
				if(DataStore.m_bisEmergencyFromPlace){
					showAlert(Constant.NETWORK_ERROR_MSG);
				}
				else{
					showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");
				}
				
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key-up events are consumed here, including ones not
		// handled.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!DataStore.isMenuShow) {
				super.showMenu();
			} else {
				super.hideMenu();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				loadingBack();
		} else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			onSearchButtonClicked();		
		}
		return true;
	}


	@Override
	public void  loadingBack() {
		// From a place, back returns to PlaceDetailsActivity unless the menu is open. Otherwise
		// the first back opens the menu and a second back, with the menu open, asks to exit.
		if(DataStore.m_bisEmergencyFromPlace){
			if (DataStore.isMenuShow) {
				showExitAlert();
			}
			else{
				Intent intent = new Intent();
				intent.setClass(EmergencyActivity.this, PlaceDetailsActivity.class);
				startActivity(intent);
				finish();
			}
		}
		else{
			if (DataStore.isMenuShow) {
				showExitAlert();
			} else {
				super.showMenu();
			}
			if (isLoading()) {
				super.hideLoading();
			}
		}

	}
	@Override
	public void onDownloadComplete(String webAPI) {
		// Ignores downloads for any request other than the one this activity made.
		if (WebApiString == webAPI) {
			try {
				getEmergency(getCurrentLocation());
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
		// Only keys registered while building the grid are updated. Buttons keyed by service id
		// are never matched by an image URL.
		if (m_pImageButtonMap.containsKey(url)) {
			Bitmap objImage = null;
			try {
				objImage = ImageCache.getInstance(this).getImage(
						url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (objImage != null) {
				m_pImageButtonMap.get(url).setImageBitmap(objImage);
			}
		}
	}

	private void createMainScrollView(JSONObject resultObj)
			throws JSONException, IOException {
		RelativeLayout bgLayout = new RelativeLayout(EmergencyActivity.this);
		LayoutParams bgLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		bgLayout.setLayoutParams(bgLayoutParam);
		
		// The title bar is 8% of the screen height and the title sits halfway down it. For
		// example, an 800 px screen gives topBar 64 and a top margin of 32.
		int topBar = (int) (m_nScreenHeight * 0.08);

		LayoutParams buttonRelativeLayout = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		TextView txtEmergencyTitle = new TextView(EmergencyActivity.this);
		txtEmergencyTitle.setText("EMERGENCY");
		txtEmergencyTitle.setTextSize(17.0f);
		buttonRelativeLayout.topMargin = (int) (topBar * 0.5);
		buttonRelativeLayout.leftMargin = 10;
		txtEmergencyTitle.setLayoutParams(buttonRelativeLayout);
		txtEmergencyTitle.setTextColor(getResources().getColor(
				R.color.TitleColor));
		txtEmergencyTitle.setShadowLayer(2, 0, 0,
				getResources().getColor(R.color.TitleShadowColor));
		txtEmergencyTitle.setPadding(0, 0, 0, 0);
		txtEmergencyTitle.setGravity(Gravity.LEFT);

		bgLayout.addView(txtEmergencyTitle);

		ScrollView mainScrollView = new ScrollView(EmergencyActivity.this);
		LayoutParams mainScrollViewParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (m_nScreenHeight * 0.92));
		// The scroll view takes 92% of the height, and its top margin is the remaining 8% plus
		// TOP_MARGIN_VALUE. On an 800 px screen that is height 736 and margin 64 plus the
		// constant.
		mainScrollViewParam.topMargin = (m_nScreenHeight-(int) (m_nScreenHeight * 0.92)) + Constant.TOP_MARGIN_VALUE;
		mainScrollView.setLayoutParams(mainScrollViewParam);
		mainScrollView.setBackgroundColor(0x584c41);

		// setOverScrollMode is looked up by reflection since older platforms lack it
		try {
			Method method = mainScrollView.getClass().getMethod(
					"setOverScrollMode", int.class);
			if (method != null)
				try {
					try {
						method.invoke(mainScrollView,
								View.OVER_SCROLL_NEVER);
					} catch (InvocationTargetException ignored) {
					}
				} catch (IllegalAccessException ignored) {
				}
		} catch (NoSuchMethodException ignored) {

		}

		TableLayout maintableView = new TableLayout(EmergencyActivity.this);
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		maintableView.setLayoutParams(frameLayoutParam);
		maintableView.setStretchAllColumns(true);

		TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		// Each cell is half the screen width, giving two columns.
		TableRow.LayoutParams tableCellLp = new TableRow.LayoutParams(
				m_nScreenWidth / 2, LayoutParams.MATCH_PARENT);

		JSONArray jArray = resultObj.getJSONArray("result");
		
		// no entry, or one with "key", means no services were found
		if(isNoDataResult(jArray)){
			if(DataStore.m_bisEmergencyFromPlace){
				showAlert("No Emergency services found near "+DataStore.m_nSelectedPlaceName);
			}
			else{
				showAlert(Constant.NO_EMERGENCY_FOUND_MSG);
			}
			
		}

		else
		{
			int numberOfEmergency = jArray.length();

			if (numberOfEmergency < 1) {
				return;
			}

			if (jArray.length() == 1) {
				// With a single service the table is narrowed to half width, so the lone cell
				// keeps the same size as cells in a full row.
				frameLayoutParam.width = m_nScreenWidth / 2;
			}

			// Rounds an odd count up so the last row is built. For example, 5 services becomes 6,
			// giving 3 rows. Index 5 then fails the length check below and that cell is left
			// empty.
			if (super.isOdd(numberOfEmergency)) {
				numberOfEmergency++;
			}

			for (int nRowIndex = 0; nRowIndex < numberOfEmergency / 2; nRowIndex++) {

				TableRow tableRow = new TableRow(EmergencyActivity.this);

				for (int nColIndex = 0; nColIndex < 2; nColIndex++) {
					// Row-major index into the result. For example, row 2, column 1 gives entry 5.
					int button_Tag = (nRowIndex * 2) + nColIndex;

					if (button_Tag < jArray.length()) {

						JSONObject objJson = jArray.getJSONObject(button_Tag);

						if (objJson != null) {
							RelativeLayout relativeCellLayout = new RelativeLayout(EmergencyActivity.this);
							LayoutParams cellLayoutParam = new LayoutParams(
									LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
							relativeCellLayout.setLayoutParams(cellLayoutParam);

							LayoutParams ButtonLayout = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									(int) (m_nScreenHeight * Constant.SCREEN_HEIGHT_PERCENTAGE));
							ImageButton btn = new ImageButton(EmergencyActivity.this);
							btn.setBackgroundColor(0);
							btn.setScaleType(ScaleType.CENTER_CROP);
							btn.setPadding(0, 0, 0, 0);

							Bitmap imageBitmap;
							String imgURL = "";
							// With a thumbnail, a cache miss falls back to the placeholder but
							// keeps the URL as key, so a later download can replace it. Without a
							// thumbnail, the bitmap is null here.
							if (objJson.has("thumb")) {
								imgURL = objJson.getString("thumb");
								imageBitmap =  ImageCache.getInstance(EmergencyActivity.this).getImage(imgURL);
								if (imageBitmap == null) {
									imageBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.emergency_loading);
								}
							} else {
								imageBitmap= null;
							}

							// Reached only for entries without a thumbnail. Such entries keep the
							// placeholder and are keyed by their id, so no image download will
							// update them.
							if (imageBitmap == null) {
								imageBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.emergency_loading);
								imgURL = objJson.getString("id");
							}

							btn.setImageBitmap(imageBitmap);
							btn.setLayoutParams(ButtonLayout);
							// The service id is both the view id and the anchor of the title's
							// alignment rules below. The name goes in the tag, which showView
							// reads back.
							btn.setId(objJson.getInt("id"));
							btn.setTag(objJson.getString("name"));

							btn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showView(v);

								}
							});

							m_pImageButtonMap.put(imgURL, btn);
							
							LayoutParams TextViewLayout = new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							// Aligns the title to the left and bottom edges of its button,
							// overlaying the caption on the image.
							TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT, objJson.getInt("id"));
							TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM, objJson.getInt("id"));
							TextView titleTxt = new TextView(EmergencyActivity.this);
							titleTxt.setText(objJson.getString("name").toUpperCase());
							titleTxt.setLayoutParams(TextViewLayout);

							titleTxt.setTextSize(17.0f);
							// The font file is loaded from assets again for every cell.
							Typeface typeFace1 = Typeface.createFromAsset(getAssets(),"fonts/futura-mdcn-bt-medium.ttf");
							titleTxt.setTypeface(typeFace1);
							titleTxt.setTextColor(getResources().getColor(R.color.TitleColor));
							titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
							relativeCellLayout.addView(btn);
							relativeCellLayout.addView(titleTxt);
							
							tableRow.addView(relativeCellLayout, tableCellLp);
						}
					}
				}
				maintableView.addView(tableRow, tableRowLp);
			}

			mainScrollView.addView(maintableView);
			bgLayout.addView(mainScrollView);
			
			// The finished grid is appended to the layout's container. Each successful
			// getEmergency call adds another copy.
			LinearLayout rl = (LinearLayout) findViewById(R.id.linearlayoutemergency);
			rl.addView(bgLayout);
		}
	}

	
	/**
	 * Passes the button's id and upper-cased name to EmergencyServiceActivity through DataStore,
	 * then finishes this screen so back does not return to it.
	 */
	private void showView(View v) {
		int viewTag = v.getId();
		DataStore.selectedEmergencyId = viewTag;
		DataStore.selectedEmergencyName = v.getTag().toString().toUpperCase();
		Intent intent = new Intent();
		intent.setClass(EmergencyActivity.this, EmergencyServiceActivity.class);
		startActivity(intent);
		finish();
	}
}
