/*
 * Shows a tour plan as four images (table 1, map 1, table 2, map 2) in a Gallery, with a
 * full-screen WebView and save and share buttons. onCreate chooses between two sources using
 * DataStore.m_nRoute_Deails_Tag. A saved tour is read from TourStore. A planned tour builds a
 * WebCache key from the user's choices, and its image URLs come from the result. WebCache and
 * ImageCache call back into onDownloadComplete and onImageDownloadComplete, which re-run
 * getTourDetails or rebuild the gallery. currentItem is the gallery position and indexes the URL,
 * path, bitmap, title and subject lists together, so all of them must keep that same four-item
 * order.
 */
package com.mobile.keralatourism;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.caltelix.mobile.ImageCache;
import com.caltelix.mobile.ImageCacheInterface;
import com.caltelix.mobile.utils.Tour;
import com.caltelix.mobile.utils.TourStore;
import com.caltelix.mobile.utils.WebCache;
import com.caltelix.mobile.utils.WebCacheInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourPlannerRouteDetails extends BaseActivity implements WebCacheInterface, ImageCacheInterface
{
	ProgressDialog objProgressDialog;

	WebView actualSizeView;

	ImageButton showWebView;

	ImageButton hideWebview;

	ImageButton SaveTour;

	ImageButton ShareTour;

	TextView txtTitle;

	/**
	 * Set in onCreate when there is no connection; getTourDetails uses it to show the offline
	 * alert once and then clears it.
	 */
	public boolean m_bIsOfflineMode = false;

	/**
	 * Cache key of the current request; onDownloadComplete only reacts to a completion for this
	 * key.
	 */
	public String WebApiString = "";

	ImageAdapter images = null;

	/**
	 * Selected gallery position, set by the item-selected listener; used as the index into every
	 * per-image list and array here.
	 */
	int currentItem = 0;

	/**
	 * Number of the four images found in ImageCache on the last gallery rebuild; Save, Share and
	 * full screen are offered in the planner view only when it reaches 4.
	 */
	int downloadedImageCount = 0;

	Tour m_pTourDetails;

	TextView objTextView;

	/**
	 * Caption shown under the gallery, indexed by currentItem in table1, map1, table2, map2 order.
	 */
	String title[] = { "My Tour Plan ", "My Tour Plan Map", "Recommended Tour Plan ",
			"Recommended Tour Plan Map " };

	/**
	 * Share subject or text for the selected image, indexed the same way as title.
	 */
	String subject[] = { "My Tour Plan ", "My Tour Plan Map",
			"Keral Tourism Android App Recommended Tour Plan ",
			"Keral Tourism Android App Recommended Tour Plan Map " };

	String keyWord[] = { "TABLE_ONE", "MAP_ONE", "TABLE_TWO", "MAP_TWO" };

	/**
	 * Image URLs appended by createResulView, four per result entry, in table1, map1, table2, map2
	 * order.
	 */
	ArrayList<String> m_pTourDetailsUrlList = new ArrayList<String>();

	/**
	 * File paths of the saved tour's images, in the same order; onShowWebViewClick loads them and
	 * share takes file names from them.
	 */
	ArrayList<String> m_pSavedTourImagePathList = new ArrayList<String>();

	/**
	 * Saved tour bitmaps in the same order; entries may be null, which hides Share and full screen
	 * for that item.
	 */
	ArrayList<Bitmap> savedTourBitmapList = new ArrayList<Bitmap>();

	Bitmap shareImage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tour_gallery);

		super.createMenu();

		// Cleared on each start so createGallery tries ImageCache again instead of going straight
		// to placeholders.
		DataStore.m_bIsOutOfMemory = false;

		setInitialState();

		// Starts in gallery mode with the WebView hidden; with no images counted yet, this call
		// shows the action buttons only in the saved-tour view.
		hideWebview();

		loadDataValue();

		// A tour opened from the saved list reads from TourStore and never calls
		// the web API or sets the image callback.
		if (DataStore.m_nRoute_Deails_Tag == Constant.TOUR_PLANNER_ROUTE_FROM_TOUR_LIST) {
			setSavedTourDetails(TourStore.getTourDetails(DataStore.m_SelectedSaveTourId));
		} else {
			// Registered before the first request so that images finishing later trigger
			// onImageDownloadComplete.
			ImageCache.callback = this;

			// Offline still calls getTourDetails, because the cache may already hold the result;
			// the flag only decides whether an alert follows a null result.
			if (!isInternetOn()) {
				m_bIsOfflineMode = true;
			} else {
				showIndicator("Generating your tour plan..");
			}

			try {
				getTourDetails();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		saveDataValue();

		super.onPause();
	}

	private void setInitialState() {
		// Top bar is 8% of screen height and the title sits halfway into it, e.g. 800 px gives 64
		// and a 32 px top margin.
		int topBar = (int) (m_nScreenHeight * 0.08);

		RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		txtTitle = (TextView) findViewById(R.id.titleTextView);

		if (DataStore.m_nRoute_Deails_Tag != Constant.TOUR_PLANNER_ROUTE_FROM_TOUR_LIST) {
			txtTitle.setText("TOUR PLAN ");
		}

		txtTitle.setTextSize(17);
		buttonRelativeLayout.topMargin = (int) (topBar * 0.50);
		buttonRelativeLayout.leftMargin = 10;
		txtTitle.setLayoutParams(buttonRelativeLayout);
		txtTitle.setTextColor(getResources().getColor(R.color.TitleColor));
		txtTitle.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));
		txtTitle.setPadding(0, 0, 0, 0);
		txtTitle.setGravity(Gravity.LEFT);

		// GET THE GALLERY OBJECT AND SET THE WIDTH AND HEIGHT
		RelativeLayout.LayoutParams GalleryViewParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				(int) (m_nScreenHeight * 0.82));

		// About 8% of screen height above the gallery, e.g. 800 - 736 = 64, plus the shared
		// constant margin; the gallery takes 82% of the height.
		int topMargin = (m_nScreenHeight - (int) (m_nScreenHeight * 0.92));
		GalleryViewParam.topMargin = topMargin + Constant.TOP_MARGIN_VALUE;

		Gallery objGallery = (Gallery) findViewById(R.id.gallery1);
		objGallery.setLayoutParams(GalleryViewParam);

		objTextView = (TextView) findViewById(R.id.textView1);
		objTextView.setTextColor(0xFF8AC301);
		objTextView.setShadowLayer(2, 0, 0, 0xFF000000);

		actualSizeView = (WebView) findViewById(R.id.webView1);
		actualSizeView.setPadding(0, 0, 0, 0);
		// The WebView reuses the gallery's params so the full-screen image covers exactly the
		// gallery area.
		actualSizeView.setLayoutParams(GalleryViewParam);

		showWebView = (ImageButton) findViewById(R.id.imageButtonShow);
		hideWebview = (ImageButton) findViewById(R.id.imageButtonHide);
		SaveTour = (ImageButton) findViewById(R.id.imageButtonSave);
		ShareTour = (ImageButton) findViewById(R.id.imageButtonShare);

		// The background holds the normal image and the state list adds the pressed image only, so
		// the pressed look draws over the normal one.
		StateListDrawable statesShowWebViewButton = new StateListDrawable();
		showWebView.setBackgroundResource(R.drawable.btn_full_screen_nrml);
		statesShowWebViewButton.addState(new int[] { android.R.attr.state_pressed }, getResources()
				.getDrawable(R.drawable.btn_full_screen_ovr));
		showWebView.setImageDrawable(statesShowWebViewButton);
		showWebView.setPadding(0, 0, 0, 0);

		StateListDrawable statesHideWebviewButton = new StateListDrawable();
		hideWebview.setBackgroundResource(R.drawable.btn_normal_screen_nrml);
		statesHideWebviewButton.addState(new int[] { android.R.attr.state_pressed }, getResources()
				.getDrawable(R.drawable.btn_normal_screen_ovr));
		hideWebview.setImageDrawable(statesHideWebviewButton);
		hideWebview.setPadding(0, 0, 0, 0);

		StateListDrawable statesSaveTourButton = new StateListDrawable();
		SaveTour.setBackgroundResource(R.drawable.btn_save_nrml);
		statesSaveTourButton.addState(new int[] { android.R.attr.state_pressed }, getResources()
				.getDrawable(R.drawable.btn_save_ovr));
		SaveTour.setImageDrawable(statesSaveTourButton);
		SaveTour.setPadding(0, 0, 0, 0);

		StateListDrawable statesShareTourButton = new StateListDrawable();
		ShareTour.setBackgroundResource(R.drawable.btn_tour_share_nrml);
		statesShareTourButton.addState(new int[] { android.R.attr.state_pressed }, getResources()
				.getDrawable(R.drawable.btn_tour_share_ovr));
		ShareTour.setImageDrawable(statesShareTourButton);
		ShareTour.setPadding(0, 0, 0, 0);

		showWebView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShowWebViewClick();
			}
		});

		hideWebview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onHideWebviewClick();
			}
		});

		// Saving needs a connection; without one, an alert is shown instead of the name dialog.
		SaveTour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isInternetOn()) {
					onSaveTourClick(v);
				} else {
					showAlert("Unable to retrieve data from server, Please check your internet connection and try again...  ");
				}
			}
		});

		// A tour opened from the saved list is already stored, so Save stays hidden there.
		if (DataStore.m_nRoute_Deails_Tag == Constant.TOUR_PLANNER_ROUTE_FROM_TOUR_LIST) {
			SaveTour.setVisibility(View.INVISIBLE);
		}

		ShareTour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShareTourClick();
			}
		});
	}

	// Start WebView
	private void showWebView() {
		// Full-screen mode leaves only the close button visible, with zoom controls on for the
		// WebView.
		actualSizeView.getSettings().setBuiltInZoomControls(true);
		actualSizeView.setVisibility(View.VISIBLE);
		showWebView.setVisibility(View.INVISIBLE);
		hideWebview.setVisibility(View.VISIBLE);
		SaveTour.setVisibility(View.INVISIBLE);
		ShareTour.setVisibility(View.INVISIBLE);
		txtTitle.setVisibility(View.INVISIBLE);

		objTextView.setVisibility(View.INVISIBLE);

		if (DataStore.m_nRoute_Deails_Tag == Constant.TOUR_PLANNER_ROUTE_FROM_TOUR_LIST) {
			SaveTour.setVisibility(View.INVISIBLE);
		}
	}

	private void hideWebview() {
		actualSizeView.setVisibility(View.INVISIBLE);

		hideWebview.setVisibility(View.INVISIBLE);

		// In the planner view the buttons come back only once all four images are downloaded. In
		// the saved-tour view (opened from the saved list) the block below shows Share and full screen no matter what
		// and keeps Save hidden.
		if (downloadedImageCount >= 4) {
			SaveTour.setVisibility(View.VISIBLE);
			ShareTour.setVisibility(View.VISIBLE);
			showWebView.setVisibility(View.VISIBLE);
		}

		txtTitle.setVisibility(View.VISIBLE);

		objTextView.setVisibility(View.INVISIBLE);

		if (DataStore.m_nRoute_Deails_Tag == Constant.TOUR_PLANNER_ROUTE_FROM_TOUR_LIST) {
			SaveTour.setVisibility(View.INVISIBLE);
			ShareTour.setVisibility(View.VISIBLE);
			showWebView.setVisibility(View.VISIBLE);
		}
	}

	private void onHideWebviewClick() {
		// Clears the page before hiding so the previous image is not shown on the next open.
		actualSizeView.loadUrl("");
		hideWebview();
		// Resets the flag set in onShowWebViewClick.
		DataStore.m_bIsTourWebView = false;
	}

	private void onSaveTourClick(View v) {
		LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(
				LAYOUT_INFLATER_SERVICE);
		// The dialog layout holds the EditText that receives the tour name.
		View layout = inflater.inflate(R.layout.savealertdialog,
				(ViewGroup) findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();

		final EditText fileNameEditText = (EditText) layout.findViewById(R.id.editText1);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showIndicator("Saving...");

				// The save runs 100 ms later on the UI thread so the progress dialog set up just
				// above can appear before the save work starts.
				Handler handler = new Handler();
				Runnable r = new Runnable() {
					public void run() {
						saveTour(fileNameEditText.getText().toString());
					}
				};
				handler.postDelayed(r, 100);
			}
		});

		// Cancel has no action and only closes the dialog.
		alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alertDialog.show();

	}

	private void showIndicator(String message) {
		// Both dialogs are indeterminate and cancelable. Cancelling the save dialog only dismisses
		// it, while cancelling any other message also calls loadingBack, which leaves the loading
		// screen.
		if (message.equals("Saving...")) {
			objProgressDialog = ProgressDialog.show(this, "", message, true, true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							objProgressDialog.dismiss();
						}
					});
		} else {
			objProgressDialog = ProgressDialog.show(this, "", message, true, true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							objProgressDialog.dismiss();
							loadingBack();
						}
					});
		}
	}

	private void showFlurryLog(String viewName) {
		// Events are logged only when online.
		if (isInternetOn()) {
			FlurryAgent.logEvent(viewName);
			FlurryAgent.onPageView();
		}
	}

	private void saveTour(String FileName) {
		// The name is trimmed; a blank name saves nothing and shows an alert that reopens the name
		// dialog, and the progress dialog is dismissed in both cases.
		if (!FileName.trim().equals("")) {
			SaveTourData(FileName.trim());

			showFlurryLog("Save-Tour");
		} else {
			showSavingFailedAlert();
		}

		if (objProgressDialog != null) {
			objProgressDialog.dismiss();
		}
	}

	/**
	 * Not cancelable, so the user must press OK, which reopens the name dialog with the Save
	 * button as its view.
	 */
	private void showSavingFailedAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(TourPlannerRouteDetails.this);
		builder.setMessage("You can't leave file empty.").setCancelable(false).setPositiveButton(
				"OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						onSaveTourClick(SaveTour);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void SaveTourData(String FileName) {
		// Expects at least four URLs in table1, map1, table2, map2 order; it copies each one's
		// cached bitmap into the Tour before TourStore stores it. An IOException from the cache
		// skips the save.
		Tour objNewTour = new Tour();

		objNewTour.tourName = FileName;

		try {
			objNewTour.tableOne = ImageCache.getInstance(this).getImage(
					m_pTourDetailsUrlList.get(0));
			objNewTour.mapOne = ImageCache.getInstance(this).getImage(
					m_pTourDetailsUrlList.get(1));
			objNewTour.tableTwo = ImageCache.getInstance(this).getImage(
					m_pTourDetailsUrlList.get(2));
			objNewTour.mapTwo = ImageCache.getInstance(this).getImage(
					m_pTourDetailsUrlList.get(3));

			TourStore.saveTour(objNewTour);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void onShareTourClick() {
		if (isInternetOn()) {
			share();
		} else {
			showAlert("Unable to retrieve data from server, Please check your internet connection and try again...  ");
		}
	}

	/**
	 * To get tour details based on user choice
	 * 
	 * @throws IOException
	 * @throws ParseException
	 * @throws JSONException
	 */
	private void getTourDetails() throws ParseException, JSONException, IOException {
		String InputString = alterInputString();

		WebCache.callback = this;
		// The key joins the API constant, "_getTours_" and the JSON-like input, so each set of
		// choices has its own cache entry.
		WebApiString = WebCache.GET_TOUR_DETAILS + "_getTours_" + InputString;

		// A null result ends this call; the onDownloadComplete callback calls this method again
		// when a download for this key completes.
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);

		if (resultObj != null) {
			if (objProgressDialog != null) {
				objProgressDialog.dismiss();
			}

			// Only error 0 builds the gallery; any other code leaves it empty with the progress
			// dialog closed.
			if (resultObj.getInt("error") == 0) {
				createResulView(resultObj);
			}
		} else {
			// The alert is shown once: the flag is cleared so later null results in the same
			// session stay silent.
			if (m_bIsOfflineMode) {
				m_bIsOfflineMode = false;
				showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");
			}
		}
	}

	private void createResulView(JSONObject resultObj) throws JSONException {
		// Each result entry adds four URLs and rebuilds the gallery; with one entry the list holds
		// indexes 0 to 3, which match title and subject.
		JSONArray jArray = resultObj.getJSONArray("result");

		for (int nIndex = 0; nIndex < jArray.length(); nIndex++) {
			JSONObject objJson = jArray.getJSONObject(nIndex);

			if (objJson != null) {
				m_pTourDetailsUrlList.add(objJson.getString("table1"));
				m_pTourDetailsUrlList.add(objJson.getString("map1"));
				m_pTourDetailsUrlList.add(objJson.getString("table2"));
				m_pTourDetailsUrlList.add(objJson.getString("map2"));

				try {
					createGallery();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setSavedTourDetails(Tour pTour) {
		if (pTour != null) {
			m_pTourDetails = pTour;

			// The saved name is shown in upper case on one line, e.g. "beach\nday" becomes "BEACH
			// DAY".
			txtTitle.setText(pTour.tourName.toUpperCase().replace("\n", " "));

			savedTourBitmapList.add(pTour.tableOne);
			savedTourBitmapList.add(pTour.mapOne);
			savedTourBitmapList.add(pTour.tableTwo);
			savedTourBitmapList.add(pTour.mapTwo);

			m_pSavedTourImagePathList.add(pTour.tableOneName);
			m_pSavedTourImagePathList.add(pTour.mapOneName);
			m_pSavedTourImagePathList.add(pTour.tableTwoName);
			m_pSavedTourImagePathList.add(pTour.mapTwoName);

			images = new ImageAdapter(this);

			Gallery objGallery = (Gallery) findViewById(R.id.gallery1);
			objGallery.setAdapter(images);

			for (int nIndex = 0; nIndex < savedTourBitmapList.size(); nIndex++) {
				Bitmap imageBitmap = savedTourBitmapList.get(nIndex);

				// A missing bitmap shows the placeholder, but savedTourBitmapList keeps the null,
				// so setButtonRelatedToData hides Share and full screen for that item.
				if (imageBitmap == null) {
					imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
				}

				Bitmap mBitmap = imageBitmap;

				// Indexes 0 and 2 are the tables and are turned a quarter turn before display; the
				// maps at 1 and 3 are shown as stored.
				if (nIndex == 0 || nIndex == 2) {
					mBitmap = rotateImage(imageBitmap, -90);
				}

				images.AddImage(mBitmap);

				objGallery.setAdapter(images);

				// Selecting an item records its position, sets its caption and updates the buttons
				// for that image.
				objGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View v, int position,
							long id) {
						currentItem = position;
						objTextView.setText(title[currentItem]);

						setButtonRelatedToData();
					}

					public void onNothingSelected(AdapterView<?> parent) {
						objTextView.setText("Nothing selected");
					}
				});
			}
		}
	}

	/**
	 * To create gallery and related function when scrolling
	 * @throws IOException 
	 */
	private void createGallery() throws IOException {
		// The gallery is rebuilt from scratch on every image callback, so the count restarts and
		// counts only cache hits, e.g. 3 of 4 cached gives 3 and the buttons stay hidden.
		downloadedImageCount = 0;

		images = new ImageAdapter(this);

		Gallery objGallery = (Gallery) findViewById(R.id.gallery1);
		objGallery.setAdapter(images);

		for (int nIndex = 0; nIndex < m_pTourDetailsUrlList.size(); nIndex++) {
			Bitmap imageBitmap = null;
			String ImageUrl = m_pTourDetailsUrlList.get(nIndex);

			// After an out-of-memory condition the cache is not read, so every slot gets the
			// placeholder and the count stays 0.
			if (!(DataStore.m_bIsOutOfMemory)) {
				imageBitmap = ImageCache.getInstance(this).getImage(ImageUrl);
			}

			if (imageBitmap == null) {
				imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
			} else {
				downloadedImageCount++;
			}

			Bitmap mBitmap = imageBitmap;

			if (nIndex == 0 || nIndex == 2) {
				mBitmap = rotateImage(imageBitmap, -90);
			}

			images.AddImage(mBitmap);
			objGallery.setAdapter(images);

			objGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					currentItem = position;
					objTextView.setText(title[currentItem]);

					setButtonRelatedToData();
				}

				public void onNothingSelected(AdapterView<?> parent) {
					objTextView.setText("Nothing selected");
				}
			});
		}
	}

	private void setButtonRelatedToData() {
		try {
			if (DataStore.m_nRoute_Deails_Tag == Constant.TOUR_PLANNER_ROUTE_FROM_TOUR_LIST) {
				// Saved view: Share and full screen need a stored bitmap for the selected item;
				// Save stays as set elsewhere.
				if (savedTourBitmapList.size() > 0
						&& savedTourBitmapList.get(currentItem) != null) {
					showWebView.setVisibility(View.VISIBLE);
					ShareTour.setVisibility(View.VISIBLE);
				} else {
					showWebView.setVisibility(View.INVISIBLE);
					ShareTour.setVisibility(View.INVISIBLE);
				}
			} else {
				// Planner view: the selected image must be in the cache and all four must have
				// been counted in the last rebuild.
				if (m_pTourDetailsUrlList.size() > 0
						&& ImageCache.getInstance(this).getImage(
								m_pTourDetailsUrlList.get(currentItem)) != null
						&& downloadedImageCount >= 4) {
					showWebView.setVisibility(View.VISIBLE);
					SaveTour.setVisibility(View.VISIBLE);
					ShareTour.setVisibility(View.VISIBLE);
				} else {
					showWebView.setVisibility(View.INVISIBLE);
					SaveTour.setVisibility(View.INVISIBLE);
					ShareTour.setVisibility(View.INVISIBLE);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void onShowWebViewClick() {
		try {
			if (DataStore.m_nRoute_Deails_Tag == Constant.TOUR_PLANNER_ROUTE_FROM_TOUR_LIST) {
				// A saved image is opened as a local file URL built from its stored path.
				if (m_pSavedTourImagePathList.size() > 0) {
					showWebView();
					actualSizeView.loadUrl("file://"
							+ m_pSavedTourImagePathList.get(currentItem));
				}
			} else {
				// Full screen opens only when the selected image is already in the cache.
				if (m_pTourDetailsUrlList.size() > 0
						&& ImageCache.getInstance(this).getImage(
								m_pTourDetailsUrlList.get(currentItem)) != null) {
					DataStore.m_bIsTourWebView = true;
					showWebView();

					ImageCache.getInstance(this).getImage(
							m_pTourDetailsUrlList.get(currentItem));
					// The WebView loads the file path held in DataStore.m_pTourWebViewLink, not a
					// URL from the list.
					actualSizeView.loadUrl("file://" + DataStore.m_pTourWebViewLink);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void share() {
		String facebook = "";
		String twitter = "";
		String gmail = "";
		Intent actionIntent = new Intent(Intent.ACTION_SEND);

		actionIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		actionIntent.putExtra(android.content.Intent.EXTRA_CC, "");
		actionIntent.putExtra(android.content.Intent.EXTRA_BCC, "");
		actionIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		actionIntent.setType("image/jpeg");
		actionIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		PackageManager pm = getPackageManager();
		// Finds every activity that accepts an image/jpeg send and marks which of the three
		// targets are installed by matching substrings of their class names.
		List<ResolveInfo> activityList = pm.queryIntentActivities(actionIntent, 0);

		for (int i = 0; i < activityList.size(); i++) {
			ResolveInfo app = activityList.get(i);
			// The checks are else-if, so a class name that matches more than one substring counts
			// only for the first match.
			if (app.activityInfo.name.contains("facebook")) {
				facebook = "facebook";
			} else if (app.activityInfo.name.contains("twitter")) {
				twitter = "twitter";
			} else if (app.activityInfo.name.contains("ComposeActivityGmail")) {
				gmail = "ComposeActivityGmail";
			}
		}

		// create an array list to store the type of item and value list
		ArrayList<String> TypeList = new ArrayList<String>();
		ArrayList<String> ArrayValues = new ArrayList<String>();

		int nItemCount = 0;

		if (facebook.length() > 0) {
			TypeList.add("Facebook");
			ArrayValues.add(facebook);
			nItemCount++;
		}

		if (twitter.length() > 0) {
			TypeList.add("Twitter");
			ArrayValues.add(twitter);
			nItemCount++;
		}

		if (gmail.length() > 0) {
			TypeList.add("Email");
			ArrayValues.add(gmail);
			nItemCount++;
		}

		// With none of the three apps installed, nothing happens and no dialog appears.
		if (nItemCount > 0) {
			String[] pathSegments;

			if (DataStore.m_nRoute_Deails_Tag == Constant.TOUR_PLANNER_ROUTE_FROM_TOUR_LIST) {
				// The file name is the last path segment, e.g. "a/b/map1.jpg" gives "map1.jpg";
				// the image is taken from the saved list or from the cache.
				pathSegments = m_pSavedTourImagePathList.get(currentItem).split("\\/");
				shareImage = savedTourBitmapList.get(currentItem);
			} else {
				pathSegments = m_pTourDetailsUrlList.get(currentItem).split("\\/");
				try {
					shareImage = ImageCache.getInstance(this).getImage(
							m_pTourDetailsUrlList.get(currentItem));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Re-encoded as JPEG at quality 90 into memory before writing.
			shareImage.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

			String path = Environment.getExternalStorageDirectory() + File.separator
					+ pathSegments[pathSegments.length - 1];
			final File newFile = new File(path);

			// An existing file with that name is kept and shared as it is; only a new file gets
			// the bytes.
			if (!newFile.exists()) {
				try {
					newFile.createNewFile();
					FileOutputStream fo = new FileOutputStream(newFile);
					fo.write(bytes.toByteArray());
					fo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			String[] itemList = new String[nItemCount];

			for (int nIndex = 0; nIndex < ArrayValues.size(); nIndex++) {
				itemList[nIndex] = TypeList.get(nIndex);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Share");
			builder.setItems(itemList, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// The connection is checked again at pick time, since the menu can stay open.
					if (!isInternetOn()) {
						showAlert("Unable to retrieve data from server, Please check your internet connection and try again...  ");
						return;
					}

					performShareAction(newFile, TypeList.get(item), ArrayValues.get(item));
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Returns a new filtered bitmap turned a quarter turn counterclockwise, so width and height
	 * swap.
	 */
	private Bitmap rotateImage(Bitmap image, int angle) {
		Matrix mat = new Matrix();
		mat.preRotate(-90);
		return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), mat, true);
	}

	/**
	 * To perform the share action the user picked from the share menu
	 * 
	 * @param pFile
	 *            IN parameter
	 * @param stType
	 *            IN parameter
	 * @param stValue
	 *            IN parameter
	 */
	private void performShareAction(File pFile, String stType, String stValue) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);

		try {
			// Email gets the subject line, Twitter gets it as the body text and Facebook as the
			// title; each logs its own analytics event.
			if (stType.equalsIgnoreCase("Email")) {
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_CC, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_BCC, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						subject[currentItem]);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

				showFlurryLog("Share-Tour-Email");
			}

			if (stType.equalsIgnoreCase("Twitter")) {
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, subject[currentItem]);
				showFlurryLog("Share-Tour-Twitter");
			}

			if (stType.equalsIgnoreCase("Facebook")) {
				emailIntent.putExtra(android.content.Intent.EXTRA_TITLE, subject[currentItem]);
				showFlurryLog("Share-Tour-Facebook");
			}
		} catch (RuntimeException ex) {
		}

		emailIntent.setType("image/jpeg");

		// Targets the activity whose class name contains stValue; if several match, the last one
		// in the list is used.
		List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(emailIntent, 0);
		for (int i = 0; i < activityList.size(); i++) {
			ResolveInfo app = activityList.get(i);

			if (app.activityInfo.name.contains(stValue)) {
				emailIntent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
			}
		}

		// The intent is started only if the image file exists; otherwise the pick does nothing.
		if (pFile.exists()) {
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(pFile));
			startActivity(emailIntent);
		}
	}

	/**
	 * To get input string from user choice
	 * 
	 * @return the altered input string
	 */
	private String alterInputString() {
		// Turns the input's toString form into JSON text by chained replacements, using "[]",
		// "]]]" and "[[[" as temporary markers. For example, {a=1, b=[x]} becomes
		// {"a":"1","b":[x]}, with array items left unquoted. A "+" becomes a bare colon only after
		// quoting, so it is never split into keys and values.
		return DataStore.m_pTourDetailsInput.toString().replace("=", ":").replace(":[", "[]")
				.replace("], ", "]]]").replace("]}", "[[[").replace("}, {", "}{")
				.replace(":", "\":\"").replace(", ", "\",\"").replace("{", "{\"").replace("}",
						"\"}").replace("[]", "\":[").replace("]]]", "],\"").replace("[[[", "]}")
				.replace("}{", "},{").replace("+", ":");
	}

	// To refresh the gallery if image downloaded
	public void onImageDownloadComplete(String url) {
		// Only URLs of this tour trigger a rebuild; each rebuild re-reads all four images and
		// recounts them.
		if (m_pTourDetailsUrlList.contains(url)) {
			try {
				createGallery();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onDownloadComplete(String webAPI) {
		// Only the completion of this screen's own key re-runs getTourDetails, which now finds the
		// result in the cache.
		if (WebApiString == webAPI) {
			try {
				getTourDetails();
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
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			super.onSearchButtonClicked();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadingBack();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (DataStore.isMenuShow == false) {
				super.showMenu();
			} else {
				super.hideMenu();
			}
		}
		// Every key-up is consumed here, so Back goes only through loadingBack.
		return true;
	}

	@Override
	protected void onDestroy() {
		try {
			// Any failure while hiding the toast is ignored so teardown continues.
			hideToast();
		} catch (Exception e) {
		}

		System.gc();

		super.onDestroy();
	}

	public void loadingBack() {
		hideToast();

		// Order matters: an open menu shows the exit alert first, an open full-screen view is
		// closed next, and only then does the screen go back. That is the saved list for a saved
		// tour or planner step 2 otherwise, with no animation, and this activity finishes.
		if (DataStore.isMenuShow) {
			showExitAlert();
		} else if (hideWebview.isShown()) {
			hideWebview();
		} else {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			if (DataStore.m_nRoute_Deails_Tag == Constant.TOUR_PLANNER_ROUTE_FROM_TOUR_LIST) {
				intent.setClass(this, TourListActivity.class);
			} else {
				intent.setClass(this, TourPlanner_Step_2.class);
			}
			startActivity(intent);
			finish();
		}
	}
}
