/*
 * Shows the details of one tour planner place and lets the user pick a stay of days and hours,
 * then adds the place to, or updates it in, the shared tour list. onCreate fetches the place
 * record through WebCache, keyed by DataStore.m_nSelectedTourPlaceId. When getWebDataForAPI
 * returns null, the later onDownloadComplete callback for the same key runs the fetch again. A
 * successful result fills in the image, title and description, then AddButtons builds the bottom
 * bar, whose dialogs set numberOfDays and numberOfHours. The add button turns those fields and
 * placeTitle into a map in DataStore.m_pTourList and opens TourPlanner_Step_2.
 */
package com.mobile.keralatourism;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourPlannerPlaceDetails extends BaseActivity implements
		WebCacheInterface, ImageCacheInterface 
{
	/** Offline mode check */
	public boolean m_bIsOfflineMode = false;

	/** Web API key **/
	public String WebApiString = "";
	/**
	 * Image address last requested from ImageCache. onImageDownloadComplete only swaps the picture
	 * when the finished URL matches it.
	 */
	public String ImageUrl = "";

	/** Image buttons **/
	int buttonNormal[] = { R.drawable.btn_place_images_nrml,
			R.drawable.btn_place_videos_nrml };
	int buttonOver[] = { R.drawable.btn_place_images_ovr,
			R.drawable.btn_place_videos_ovr };
	public static final int FIRST_SCROLL_VIEW_ID = 3566;
	/**
	 * IDs given to the views built in AddButtons so findViewById can find them later. DATE_BTN_ID
	 * and TIME_BTN_ID mark the days and hours labels that the dialogs rewrite.
	 */
	public static final int DATE_BTN_ID = 3568;
	public static final int TIME_BTN_ID = 3569;
	public static final int ADD_BTN_ID = 3569;
	public static final int BOTTOM_LAYOUT_ID = 3570;

	/**
	 * IDs of the days and hours image buttons themselves.
	 */
	public static final int DATE_BUTTON_ID = 3468;
	public static final int TIME_BUTTON_ID = 3469;
	/**
	 * Name taken from the fetched record and stored as "title" of the new tour entry.
	 */
	String placeTitle = "";
	/**
	 * Duration picked in the dialogs or loaded from the entry being edited. Both start at zero,
	 * which addDestination rejects.
	 */
	int numberOfDays = 0;
	int numberOfHours = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_place_details);
		super.createMenu();
		this.loadDataValue();
		// Registers for image download callbacks so a late image reaches onImageDownloadComplete.
		ImageCache.callback = this;

		// Without a connection no loading indicator is shown, and the flag makes a missing result
		// produce the network alert instead of waiting.
		if (!isInternetOn()) 
		{
			m_bIsOfflineMode = true;
		} 
		else 
		{
			showLoading();
		}
		try 
		{
			// Parse and I/O exceptions are only printed, which leaves the screen without details.
			getTourPlannerPlaceDeatilsById();
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() 
	{
		this.saveDataValue();
		super.onPause();
	}

	/* Loads place details for the selected tour planner place */
	private void getTourPlannerPlaceDeatilsById() throws ParseException,
			JSONException, IOException 
	{
		// Set on every call, including the re-entry from onDownloadComplete, so WebCache reports
		// the finished download back to this activity.
		WebCache.callback = this;
		WebApiString = WebCache.GET_TOUR_PLANNER_PLACES_DETAILS + "_getPlannerPlaceDetails_"
				+ DataStore.m_nSelectedTourPlaceId;
		// A null result means nothing is available yet. Online, the loading indicator stays up
		// until onDownloadComplete calls this method again.
		JSONObject resultObj = WebCache.getWebDataForAPI(
				WebApiString,
				1);
		if (resultObj != null) 
		{
			hideLoading();
			// No error // error is 0
			if (resultObj.getInt("error") == 0) 
			{
				createScrollView(resultObj);
			} 
			else 
			{
				showAlert(Constant.WEB_SERVICE_ERROR_MSG);
			}

		} 
		else 
		{
			if (m_bIsOfflineMode) 
			{
				m_bIsOfflineMode = false;
				showAlert(Constant.NETWORK_ERROR_MSG);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	/* Creates main scroll with Place Details */
	private void createScrollView(JSONObject resultObj) throws JSONException,IOException
	{

		showToast("Select duration of stay");
		ScrollView mainScrollView = (ScrollView) findViewById(R.id.scrollView1);
		if (mainScrollView != null) 
		{
			mainScrollView.setVisibility(View.VISIBLE);

			// Over-scroll mode is optional; failures are ignored
			try 
			{
				// Reflection avoids a compile-time dependency on setOverScrollMode, which older
				// platform levels lack, so the screen still builds there.
				Method setOverScroll = mainScrollView.getClass().getMethod(
						"setOverScrollMode", int.class);
				if (setOverScroll != null) 
				{
					try 
					{
						setOverScroll.invoke(mainScrollView,
								ScrollView.OVER_SCROLL_NEVER);
					} 
					catch (InvocationTargetException e) 
					{
					} 
					catch (IllegalAccessException e) 
					{
					}
				}
			} 
			catch (NoSuchMethodException e) 
			{
			}
			
			// Place details container layout
			RelativeLayout objLinearLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
			RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Leaves 8% of the screen height above the content. For an 800 pixel screen this is
			// 800 - (int) 736 = 64, and then Constant.TOP_MARGIN_VALUE is added.
			int topMargin = m_nScreenHeight
					- (int) (m_nScreenHeight * 0.92);
			mainScrollViewParam.topMargin = topMargin + Constant.TOP_MARGIN_VALUE;
			objLinearLayout.setLayoutParams(mainScrollViewParam);

			// place details json object
			JSONArray jArray = resultObj.getJSONArray("result");
			// Only the first element of "result" is used. An empty array makes getJSONObject throw
			// JSONException, which reaches onCreate or onDownloadComplete and is printed.
			JSONObject objJson = jArray.getJSONObject(0);

			// Load image
			if (objJson != null) 
			{
				Bitmap imageBitmap;
				if (objJson.has("image")) 
				{
					// A cache hit gives the bitmap at once. On a miss the placeholder shows until
					// onImageDownloadComplete delivers the picture for this URL.
					ImageUrl = objJson.getString("image");
					// Get from immagecache by image url
					imageBitmap = ImageCache.getInstance(this).getImage(
							ImageUrl);
					if (imageBitmap == null) 
					{
						// Show default image if image is not downloads
						imageBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.no_image);
					} 
				} 
				else 
				{
					// Show default image if image tag is missing
					imageBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.no_image);
				}

				// Covers the case where decoding the placeholder resource itself returned null.
				if (imageBitmap == null) 
				{
					// Show default image if object is null
					imageBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.no_image);
					ImageUrl = objJson.getString("id");
				}

				ImageButton btnPlace = (ImageButton) findViewById(R.id.btnImgPlace);
				btnPlace.setImageBitmap(imageBitmap);

				RelativeLayout objLinearLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
				// Title height for place detail
				int topBar = (int) (m_nScreenHeight * 0.08);
				RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(
						(int) (m_nScreenWidth * 0.8), RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Margins for title
				buttonRelativeLayout.topMargin = (int) (topBar * 0.5);
				buttonRelativeLayout.leftMargin = 10;
				TextView txtPlaceDetailsTitle = new TextView(this);
				txtPlaceDetailsTitle.setLayoutParams(buttonRelativeLayout);

				// Bottom textview for place details
				TextView txtDescriptionDetails = (TextView) findViewById(R.id.txtDescriptionDetails);
				// A missing "description" or "name" key throws JSONException here, after the image
				// is already set, so the title and buttons are not added.
				txtDescriptionDetails.setText(objJson.getString("description").trim());
				txtDescriptionDetails.setMovementMethod(new ScrollingMovementMethod());
				placeTitle = objJson.getString("name");
				txtPlaceDetailsTitle
						.setText(objJson.getString("name").toUpperCase());
				txtPlaceDetailsTitle.setPadding(0, 0, 0, 0);
				txtPlaceDetailsTitle.setTextSize(17);
				// A single line keeps long upper-cased names from wrapping inside the 80% width.
				txtPlaceDetailsTitle.setSingleLine();
				txtPlaceDetailsTitle.setTextColor(getResources().getColor(
						R.color.TitleColor));

				txtPlaceDetailsTitle.setShadowLayer(2, 0.0f, 0.0f, getResources()
						.getColor(R.color.TitleShadowColor));

				objLinearLayout2.addView(txtPlaceDetailsTitle);

				// The bar is built only after a successful parse, so the days, hours and add
				// controls never appear without place data.
				AddButtons();
			}
		}
	}
	/* Adds bottom bar with days, hours & add place buttons */
	private void AddButtons() 
	{
		RelativeLayout BottomLayout = new RelativeLayout(this);
		// The bar is 10% of the screen height, for example 80 pixels on an 800 pixel screen, and
		// is pinned to the bottom of relativeLayout1.
		RelativeLayout.LayoutParams BottomLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (m_nScreenHeight * 0.10));
		BottomLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		BottomLayout.setLayoutParams(BottomLayoutParam);
		BottomLayout.setBackgroundResource(R.drawable.footer);
		BottomLayout.setId(BOTTOM_LAYOUT_ID);

		// Add days button
		ImageButton daysButton = new ImageButton(this);
		// The normal look comes from the background resource. The state list has only a pressed
		// entry, so the pressed drawable is drawn over the background only while the button is
		// pressed.
		StateListDrawable statesdaysButton = new StateListDrawable();
		daysButton.setBackgroundResource(R.drawable.btn_blank_nrml);
		statesdaysButton.addState(new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.btn_blank_ovr));
		daysButton.setImageDrawable(statesdaysButton);
		daysButton.setPadding(0, 0, 0, 0);
		daysButton.setId(DATE_BUTTON_ID);
		daysButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showDaysList();
			}
		});

		// Add days textview
		TextView daysText = new TextView(this);
		// The initial text matches the zero defaults of numberOfDays and numberOfHours.
		daysText.setText("Days : 0");
		daysText.setEnabled(false);
		daysText.setId(DATE_BTN_ID);
		daysText.setTextColor(0xFFD0D0D0);
		daysText.setBackgroundColor(0x000000FF);

		// Add hours button
		ImageButton timeButton = new ImageButton(this);
		StateListDrawable statestimeButton = new StateListDrawable();
		timeButton.setBackgroundResource(R.drawable.btn_blank_nrml);
		statestimeButton.addState(new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.btn_blank_ovr));
		timeButton.setImageDrawable(statestimeButton);
		timeButton.setPadding(0, 0, 0, 0);
		timeButton.setId(TIME_BUTTON_ID);
		timeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showHoursList();
			}
		});

		// Add hours textview
		TextView timeText = new TextView(this);
		timeText.setText("Hours : 0");
		timeText.setEnabled(false);
		timeText.setId(TIME_BTN_ID);
		timeText.setTextColor(0xFFD0D0D0);
		timeText.setBackgroundColor(0x00FF0000);

		// Add place button & listener
		ImageButton addPLaceBtn = new ImageButton(this);
		StateListDrawable statesaddPLaceBtn = new StateListDrawable();
		addPLaceBtn.setBackgroundResource(R.drawable.btn_add_nrml);
		statesaddPLaceBtn.addState(new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.btn_add_ovr));
		addPLaceBtn.setImageDrawable(statesaddPLaceBtn);
		addPLaceBtn.setPadding(0, 0, 0, 0);
		addPLaceBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				addDestination(v);
			}
		});

		addPLaceBtn.setId(ADD_BTN_ID);

		// In edit mode the stored days and hours prefill the labels and fields, and the add button
		// shows the update image. Integer.parseInt throws NumberFormatException if a stored
		// value's text is not an integer.
		if (DataStore.isTourPlaceDetaisInEditmode) 
		{
			// Assign values - Days and Hours
			numberOfDays = Integer.parseInt(DataStore.m_pTourList.get(
					DataStore.m_nSelectedTourPlaceEditIndex).get("days")
					.toString());
			numberOfHours = Integer.parseInt(DataStore.m_pTourList.get(
					DataStore.m_nSelectedTourPlaceEditIndex).get("hours")
					.toString());
			daysText.setText("Days : " + numberOfDays);
			timeText.setText("Hours : " + numberOfHours);

			StateListDrawable statesUpdateBtn = new StateListDrawable();
			addPLaceBtn.setBackgroundResource(R.drawable.btn_update_nrml);
			statesUpdateBtn.addState(new int[] { android.R.attr.state_pressed },
					getResources().getDrawable(R.drawable.btn_update_ovr));
			addPLaceBtn.setImageDrawable(statesUpdateBtn);
		}
		
		// Buttons layout for days, hours & add place
		RelativeLayout.LayoutParams buttonLayoutDays = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutDays.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonLayoutDays.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout daysLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams daysLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		daysLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		daysLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		daysLayout.setLayoutParams(daysLayoutParam);

		RelativeLayout timeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams timeLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		timeLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		timeLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		timeLayout.setLayoutParams(timeLayoutParam);

		RelativeLayout.LayoutParams TextLayoutDays = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextLayoutDays.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout.LayoutParams TextLayoutTime = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextLayoutTime.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout.LayoutParams buttonLayoutTime = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLayoutTime.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonLayoutTime.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams buttonLayout3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLayout3.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// Add view for days & hours for add place screen
		daysLayout.addView(daysButton, buttonLayoutDays);
		daysLayout.addView(daysText, TextLayoutDays);
		timeLayout.addView(timeButton, buttonLayoutTime);
		timeLayout.addView(timeText, TextLayoutTime);
		BottomLayout.addView(daysLayout);
		BottomLayout.addView(timeLayout);
		BottomLayout.addView(addPLaceBtn, buttonLayout3);

		RelativeLayout.LayoutParams BottomTempLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (m_nScreenHeight * 0.10));
		// A blank strip as tall as the bar is placed below R.id.scrollView2.
		BottomTempLayoutParam.addRule(RelativeLayout.BELOW,
				R.id.scrollView2);

		TextView bottomBlankTextView = new TextView(this);
		bottomBlankTextView.setLayoutParams(BottomTempLayoutParam);

		RelativeLayout objLinearLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		// The bar is added last, so it draws above the earlier children of relativeLayout1.
		objLinearLayout.addView(bottomBlankTextView);
		objLinearLayout.addView(BottomLayout);
	}

	// on add place button click
	private void addDestination(View txtView) 
	{

		// In edit mode the old entry is removed and addPLace appends a new one, so the updated
		// place moves to the end of m_pTourList. Removal happens only after the duration check
		// passes, so a rejected update keeps the old entry.
		if (DataStore.isTourPlaceDetaisInEditmode) 
		{
			// delete selected record from tour list in edit mode
			if ((numberOfDays + numberOfHours) == 0) 
			{
				showAlert("Select duration of stay !");
			} 
			else 
			{
				DataStore.m_pTourList
						.remove(DataStore.m_nSelectedTourPlaceEditIndex);
				addPlaceDetails();
			}
		} 
		else 
		{
			if ((numberOfDays + numberOfHours) == 0) 
			{
				showAlert("Select duration of stay !");
			} 
			else 
			{
				addPlaceDetails();
			}
		}
	}

	// list view for days
	private void showDaysList() 
	{
		// Items run from "0" to "30", so the clicked index equals the day count; for example, item
		// 5 gives 5 days.
		final String[] itemList = new String[31];

		for (int nIndex = 0; nIndex < 31; nIndex++) 
		{
			itemList[nIndex] = "" + (nIndex);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Days");
		builder.setItems(itemList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) 
			{
				// Looks up the days label by the DATE_BTN_ID that AddButtons assigned.
				TextView txt = (TextView) findViewById(DATE_BTN_ID);
				numberOfDays = item;
				txt.setText("Days : " + numberOfDays);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// list view for hours
	private void showHoursList() 
	{
		// Items run from "0" to "23", so the index again equals the hour count.
		final String[] itemList = new String[24];

		for (int nIndex = 0; nIndex < 24; nIndex++) 
		{
			itemList[nIndex] = "" + (nIndex);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Hours");
		builder.setItems(itemList, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int item) 
			{
				TextView txt = (TextView) findViewById(TIME_BTN_ID);
				numberOfHours = item;
				txt.setText("Hours : " + numberOfHours);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	// add place details into tour planner
	private void addPlaceDetails() 
	{
		addPLace();
	}

	private void addPLace() 
	{
		// The keys match what AddButtons reads in edit mode. "days" and "hours" are stored as
		// Integer, so toString followed by parseInt round-trips them.
		HashMap<String, Object> tourPlace = new HashMap<String, Object>();
		tourPlace.put("title", placeTitle);
		tourPlace.put("days", numberOfDays);
		tourPlace.put("hours", numberOfHours);
		tourPlace.put("id", DataStore.m_nSelectedTourPlaceId);
		DataStore.m_pTourList.add(tourPlace);

		// Launch step 2 screen
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setClass(this, TourPlanner_Step_2.class);
		startActivity(intent);
		// finish removes this screen, so pressing back on step 2 does not return here.
		finish();
	}

	@Override
	public void onDownloadComplete(String webAPI) 
	{
		// Only the completion for this screen's details key triggers another fetch attempt.
		if (WebApiString == webAPI) 
		{
			try 
			{
				getTourPlannerPlaceDeatilsById();
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onImageDownloadComplete(String url) 
	{
		// An image reported for the current ImageUrl replaces the placeholder. A null bitmap or an
		// IOException leaves the placeholder unchanged.
		if (url == ImageUrl) 
		{
			Bitmap objImage = null;
			try 
			{
				// Get image from caching mechanism
				objImage = ImageCache.getInstance(this).getImage(url);
			} 
			catch (IOException e1)
			{
			
				e1.printStackTrace();
			}
			if (objImage != null) 
			{
				ImageButton btnPlace = (ImageButton) findViewById(R.id.btnImgPlace);
				btnPlace.setImageBitmap(objImage);
			}
		}
	}

	@Override
	/* Handles all the activities for Screen Navigation and Menu add/ remove
	 * @param int KeyCode can be use for Screen navigation and Menu functionality 
	 * @param KeyEvent can be use for key event
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Returns true for every key, so all key-up events stop here. Back goes through
		// loadingBack, and menu toggles the menu based on DataStore.isMenuShow.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			onSearchButtonClicked();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadingBack();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			if (!DataStore.isMenuShow) {
				super.showMenu();

			} else {
				super.hideMenu();
			}

		}
		return true;
	}
	@Override
	protected void onDestroy()
	{
		// Any failure in hideToast is swallowed so super.onDestroy still runs.
		try
		{
			this.hideToast();
		}
		catch(Exception e)
		{
			
		}
		super.onDestroy();
	}
	/* Shows exit alert when the menu is open, otherwise returns to the previous planner step
	 * */
	@Override
	public void loadingBack()
	{
		this.hideToast();
		if(DataStore.isMenuShow)
			showExitAlert();
		else
		{
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			// Back returns to step 2 when editing an existing entry and to step 3 otherwise,
			// without adding anything to the tour list.
			if(DataStore.isTourPlaceDetaisInEditmode)
				intent.setClass(this, TourPlanner_Step_2.class);
			else
				intent.setClass(this, TourPlanner_Step_3.class);
			
			startActivity(intent);
			finish();
		}
	}
}
