/*
 * Shows a scrolling list of recently updated places and events, fetched through WebCache, and
 * opens the detail screen for whichever row is tapped. onCreate notes whether the device is
 * offline and calls getRecentlyUpdates. That method registers this activity as the WebCache
 * callback, so onDownloadComplete runs it again when new data arrives. A valid response is handed
 * to createRecentlyUpdatedDetails through a delayed Handler post; that method builds one table row
 * per item and attaches everything to the recently_added layout. A tap passes the selection on
 * through SharedPreferences for places or DataStore static fields for events, then finishes this
 * activity.
 */
package com.mobile.keralatourism;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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

public class RecentlyAddedActivity extends BaseActivity implements WebCacheInterface {
	
	/**
	 * Root container created by createRecentlyUpdatedDetails; it is attached only when the
	 * response holds at least one usable item.
	 */
	RelativeLayout bgLayout;
	/**
	 * Set in onCreate when there is no connection; getRecentlyUpdates reads and clears it so the
	 * offline alert appears at most once.
	 */
	public boolean m_bIsOfflineMode = false;
	/**
	 * Cache key passed to WebCache, formed by appending "_getUpdates" to WebCache.GET_UPDATES.
	 */
	public String WebApiString = "";
	public HashMap<String, ImageButton> m_pImageButtonMap = new HashMap<String, ImageButton>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recently_added);
		super.createMenu();
		loadDataValue();
		if (!isInternetOn()) {
			m_bIsOfflineMode = true;
		} else {
			showLoading();
		}
		try {
			getRecentlyUpdates();
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void createRecentlyUpdatedDetails(final JSONObject resultObj) throws JSONException, IOException {
		// Top bar height is 8% of the screen height; for example, 800 px gives 64, and the title's
		// top margin becomes 32.
		final int topBar = (int) (m_nScreenHeight * 0.08);
		bgLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		bgLayout.setLayoutParams(bgLayoutParam);

		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView txtRecentlyUpdatedTitle = new TextView(this);
		txtRecentlyUpdatedTitle.setText("RECENTLY UPDATED");
		txtRecentlyUpdatedTitle.setTextSize(17);
		titleLayoutParams.topMargin = (int) (topBar * 0.5);
		titleLayoutParams.leftMargin = 10;
		txtRecentlyUpdatedTitle.setLayoutParams(titleLayoutParams);
		txtRecentlyUpdatedTitle.setTextColor(getResources().getColor(R.color.TitleColor));
		txtRecentlyUpdatedTitle.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));
		txtRecentlyUpdatedTitle.setPadding(0, 0, 0, 0);
		txtRecentlyUpdatedTitle.setGravity(Gravity.LEFT);
		bgLayout.addView(txtRecentlyUpdatedTitle);

		// getJSONArray throws JSONException if "result" is absent, so a response without it shows
		// no list.
		JSONArray jArray = resultObj.getJSONArray("result");
		// Only element 0 is checked: if it is missing or carries a "key" field the whole response
		// is treated as empty.
		JSONObject sampleObj = jArray.optJSONObject(0);
		if (sampleObj != null && !sampleObj.has("key")) {
			final TableLayout maintableView = new TableLayout(this);
			ScrollView mainScrollView = new ScrollView(this);
			for (int nIndex = 0; nIndex < jArray.length(); nIndex++) {
				final JSONObject objJson = jArray.getJSONObject(nIndex);
				if (objJson != null) {
					// These parameters are rebuilt on every pass but applied to the same single
					// scroll view and table, so the values are the same each time.
					RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(
							LayoutParams.FILL_PARENT, (int) (m_nScreenHeight * 0.92));
					// The scroll view takes 92% of the height and starts below the remaining 8%;
					// for example, 800 px gives a height of 736 and a top margin of 64 plus
					// Constant.TOP_MARGIN_VALUE.
					int topMargin = m_nScreenHeight - (int) (m_nScreenHeight * 0.92);
					mainScrollViewParam.topMargin = topMargin + Constant.TOP_MARGIN_VALUE;
					mainScrollViewParam.leftMargin = 5;
					mainScrollViewParam.rightMargin = 5;
					mainScrollView.setLayoutParams(mainScrollViewParam);
					mainScrollView.setBackgroundColor(0x584C41);
					// Disable over-scroll where the platform supports it
					try {
						// setOverScrollMode is looked up by reflection so the class still runs on
						// platforms without it; a missing method is ignored.
						Method setOverScroll = mainScrollView.getClass().getMethod("setOverScrollMode", Integer.TYPE);
						if (setOverScroll != null)
							setOverScroll.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
					} catch (NoSuchMethodException e3) {
					} catch (InvocationTargetException e) {
					} catch (IllegalAccessException e) {
					}

					TableLayout.LayoutParams frameLayoutParam = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					frameLayoutParam.topMargin = topBar;
					maintableView.setLayoutParams(frameLayoutParam);
					maintableView.setStretchAllColumns(true);

					RelativeLayout.LayoutParams tableRowLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);

					RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					// Spacing derives from the 8% strip: with topMargin 64, the name is offset 6
					// px and the blank spacer is 32 by 12 px.
					nameLayoutParams.topMargin = (int) (topMargin * 0.1f);

					RelativeLayout.LayoutParams descriptionLayoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams blankView = new RelativeLayout.LayoutParams((int) (topMargin * 0.5f),
							(int) (topMargin * 0.2f));

					RelativeLayout objRelativeLayout = new RelativeLayout(this);
					TableRow tableRow = new TableRow(this);
					tableRow.setLayoutParams(tableRowLp);

					TextView txtViewName = new TextView(this);
					TextView txtViewDescription = new TextView(this);
					TextView blankTextView = new TextView(this);

					txtViewName.setText(objJson.getString("name"));
					txtViewName.setWidth((int) (m_nScreenWidth * 0.9));
					txtViewName.setSingleLine();
					// The item id names the name view, and id + 11 names the description view; the
					// BELOW and ALIGN_LEFT rules below find the views by these ids inside this
					// row's own RelativeLayout.
					txtViewName.setId(objJson.getInt("id"));
					txtViewName.setTextSize(15);
					String description = objJson.getString("description");
					// Long descriptions are cut to 85 characters plus "...", so a 100-character
					// text becomes 88 characters.
					if (description.length() > 85)
						description = description.substring(0, 85) + "...";
					txtViewDescription.setText(description);
					txtViewDescription.setTextColor(Color.GRAY);
					txtViewDescription.setTextSize(13);
					txtViewDescription.setId(objJson.getInt("id") + 11);
					txtViewDescription.setWidth((int) (m_nScreenWidth * 0.85));
					txtViewDescription.setMaxLines(2);
					descriptionLayoutParams.addRule(RelativeLayout.BELOW, objJson.getInt("id"));
					descriptionLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, objJson.getInt("id"));
					descriptionLayoutParams.leftMargin = 10;
					objRelativeLayout.addView(txtViewName, nameLayoutParams);
					objRelativeLayout.addView(txtViewDescription, descriptionLayoutParams);
					blankView.addRule(RelativeLayout.BELOW, objJson.getInt("id") + 11);
					objRelativeLayout.addView(blankTextView, blankView);
					tableRow.addView(objRelativeLayout);
					// The click handlers read the selected item's id from the row's id, so it must
					// match the item id.
					tableRow.setId(objJson.getInt("id"));
					// Captured for the listener; a type other than "place" or "event" makes the
					// row ignore taps.
					final String type = objJson.getString("type");
					// The tag carries the item name, which showEventDetails upper-cases into
					// DataStore.selectedEventName.
					tableRow.setTag(objJson.getString("name"));
					tableRow.setBackgroundResource(R.drawable.cell);
					tableRow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (type.equals("place")) {
								showPlaceDetails(v);
							} else if (type.equals("event")) {
								showEventDetails(v);
							}
						}
					});
					maintableView.addView(tableRow);

					// A thin filler view after each row, at most 3 px high, separates the rows.
					TextView objTextView = new TextView(this);
					objTextView.setMaxHeight(3);

					maintableView.addView(objTextView);
				}
			}
			mainScrollView.addView(maintableView);
			bgLayout.addView(mainScrollView);
		} else {
			// Returning here leaves bgLayout unattached, so the screen keeps only its static
			// layout.
			showAlert(Constant.NO_PLACE_FOUND_MSG);
			return;
		}

		LinearLayout objLinearLayout = (LinearLayout) this.findViewById(R.id.linearlayoutrecentlyadded);
		objLinearLayout.addView(bgLayout);
	}

	/**
	 * Stores the row id as the place id and commits it synchronously, so PlaceDetailsActivity can
	 * read it once started; finish removes this screen from the back stack.
	 */
	private void showPlaceDetails(View v) {
		SharedPreferences settings = getSharedPreferences(Constant.ROUTE_MAP_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Constant.ROUTE_MAP_PREF_PLACE_ID, v.getId());
		// The tag is written into the "RouteMapPrefName" preferences together with the
		// place id, before PlaceDetailsActivity is started.
		editor.putInt(Constant.ROUTE_MAP_PREF_PLACE_TAG, Constant.PLACE_DETAILS_FROM_RECENTLY_ADDED);
		editor.commit();

		Intent intent = new Intent();
		intent.setClass(this, PlaceDetailsActivity.class);
		startActivity(intent);
		finish();
	}

	private void showEventDetails(View v) {
		// The tag is set in DataStore before EventsDetailsActivity is started.
		DataStore.m_nEvents_Deails_Tag = Constant.EVENTS_DETAILS_FROM_RECENTLY_ADDED;
		// The event id comes from the row id and the name from the row tag set when the row was
		// built.
		DataStore.selectedeventId = v.getId();
		DataStore.selectedEventName = v.getTag().toString().toUpperCase();
		Intent intent = new Intent();
		intent.setClass(this, EventsDetailsActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Registering the callback first lets WebCache call onDownloadComplete, which re-enters this
	 * method. A null result raises an alert only in offline mode; otherwise nothing is shown until
	 * a later call.
	 */
	private void getRecentlyUpdates() throws ParseException, JSONException, IOException {
		WebCache.callback = this;
		WebApiString = WebCache.GET_UPDATES + "_getUpdates";
		final JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);

		if (resultObj != null) {
			// An "error" value of 0 marks success; if the field is missing, getInt throws and the
			// caller only prints the exception.
			if (resultObj.getInt("error") == 0) {
				// The Handler is bound to the calling thread's looper, and the list is built 100
				// ms later inside showLoading and hideLoading.
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					public void run() {
						try {
							showLoading();
							createRecentlyUpdatedDetails(resultObj);
							hideLoading();
						} catch (JSONException e) {
							e.printStackTrace();
							hideLoading();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				};
				handler.postDelayed(r, 100);
			} else {
				// Any non-zero error code shows the generic web service message and builds no
				// list.
				showAlert(Constant.WEB_SERVICE_ERROR_MSG);
			}
		} else {
			if (m_bIsOfflineMode == true) {
				m_bIsOfflineMode = false;
				showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");
			}
		}
	}

	@Override
	public void onDownloadComplete(String strWebAPI) {
		try {
			getRecentlyUpdates();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Saves the shared data before the base class pauses.
		saveDataValue();
		super.onPause();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!DataStore.isMenuShow) {
				super.showMenu();
			} else {
				super.hideMenu();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadingBack();
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			onSearchButtonClicked();
		}
		return true;
	}

	/**
	 * The first back press only opens the menu; a press while the menu is visible asks for
	 * confirmation to exit. Either way, an active loading indicator is hidden.
	 */
	public void loadingBack() {
		if (DataStore.isMenuShow) {
			showExitAlert();
		} else {
			super.showMenu();
		}
		if (isLoading())
			super.hideLoading();
	}
}
