/*
 * Builds a scrolling two-column grid with one cell per video listed in DataStore: a thumbnail
 * button fetched through ImageCache, with the title laid over its bottom edge. Thumbnails not yet
 * cached show a placeholder; the activity registers as ImageCache's callback, and when a download
 * finishes it swaps the real image into every button showing that URL. Tapping a cell opens the
 * matching video URL, preferring an installed YouTube handler. The back key either asks to exit
 * while the menu is shown or returns to the screen recorded in DataStore.m_nGallery_Tag.
 */
package com.mobile.keralatourism;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltelix.mobile.ImageCache;
import com.caltelix.mobile.ImageCacheInterface;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class VideoListActivity extends BaseActivity implements ImageCacheInterface {
	
	/**
	 * Keyed by thumbnail URL; a repeated URL gets the current map size appended, e.g. a second use
	 * of "u" with 3 entries stored is keyed "u3", which is why lookups on completion match keys by
	 * contains.
	 */
	public HashMap<String, ImageButton> m_pImageButtonMap = new HashMap<String, ImageButton>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.video_list);
	    super.createMenu();
	    
	    loadDataValue();
	    
	    // Registered before the grid is built, because building calls getImage, which queues
	    // downloads whose completions go to whatever callback is set then.
	    ImageCache.callback = this;	    
	    
	    if (this.isInternetOn()) {	    	
	    	try {
				this.createMainScrollView();
			} catch (IOException e) {			
				e.printStackTrace();
			}
	    }else {
	    	showAlert(Constant.NETWORK_ERROR_MSG);
	    }
	    
    }
	
	@Override
 	public void onPause() {
 		saveDataValue();
 		super.onPause();
 	}

	private void createMainScrollView() throws IOException {

		RelativeLayout bgLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		bgLayout.setLayoutParams(bgLayoutParam);

		// The top bar is 8% of screen height and the scroll view takes the other 92%; on an 800 px
		// screen topBar is 64 and the title's final top margin is 32.
		int topBar = (int) (m_nScreenHeight * 0.08);

		RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonRelativeLayout.topMargin = (int) (topBar * 0.3);

		TextView txtCategoryName = new TextView(this);
		txtCategoryName.setText("VIDEOS");
		txtCategoryName.setTextSize(17.0F);

		buttonRelativeLayout.topMargin = (int) (topBar * 0.5);
		buttonRelativeLayout.leftMargin = 10;

		txtCategoryName.setLayoutParams(buttonRelativeLayout);
		txtCategoryName.setTextColor(getResources().getColor(R.color.TitleColor));
		txtCategoryName.setShadowLayer(2, 0, 0, getResources().getColor(R.color.TitleShadowColor));

		txtCategoryName.setPadding(0, 0, 0, 0);
		txtCategoryName.setGravity(Gravity.LEFT);

		bgLayout.addView(txtCategoryName);

		// Main Scroll View
		ScrollView mainScrollView = new ScrollView(this);		
		RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, ((int) (this.m_nScreenHeight * 0.92)));
		// Screen height minus the 92% scroll height is the 8% top bar, e.g. 800 - 736 = 64, plus
		// the shared offset constant.
		mainScrollViewParam.topMargin = this.m_nScreenHeight - (int)(this.m_nScreenHeight * 0.92)+Constant.TOP_MARGIN_VALUE;
		mainScrollView.setLayoutParams(mainScrollViewParam);
		mainScrollView.setBackgroundColor(0x584C41);
		
		// Disable over-scroll through reflection; the method may not exist on every platform version
		try {
			Method setOverScroll = mainScrollView.getClass().getMethod("setOverScrollMode", Integer.TYPE);
			if(setOverScroll != null){
				try {
					// Failures are ignored because the effect is cosmetic.
					setOverScroll.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
				} catch (InvocationTargetException e) {
				} catch (IllegalAccessException e) {
				}
			}
		} catch (NoSuchMethodException e) {
		}

		// TableLayout
		TableLayout maintableView = new TableLayout(this);
		FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
		maintableView.setLayoutParams(frameLayoutParam); 
		maintableView.setStretchAllColumns(true);

		TableLayout.LayoutParams tableRowLp = new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1.0f);

		// Each cell is half the screen width, giving two columns.
		TableRow.LayoutParams tableCellLp = new TableRow.LayoutParams(
				this.m_nScreenWidth / 2, LayoutParams.FILL_PARENT);
		
		int numberOfCategory = DataStore.m_pGalleryVideoList.size();
		if (numberOfCategory >= 1) {
			if(DataStore.m_pGalleryVideoList.size() == 1){
				// With a single video the table is narrowed to half the screen so the lone cell
				// keeps its normal width.
				frameLayoutParam.width = (this.m_nScreenWidth / 2); 
			}
			// An odd count is rounded up so the last half-filled row is built; e.g. 5 videos
			// become 6, giving 3 rows, and index 5 is skipped by the bounds check below.
			if (super.isOdd(numberOfCategory) == true) {
				numberOfCategory = numberOfCategory + 1;
			}
			// Outer For
			for (int nRowIndex = 0; nRowIndex < numberOfCategory / 2; nRowIndex++) {
				TableRow tableRow = new TableRow(this);
				// Cell For
				for (int nColIndex = 0; nColIndex < 2; nColIndex++) {

					// Row-major index into the video list, e.g. row 1, column 1 gives 3.
					int button_Tag = nRowIndex * 2 + nColIndex;

					if (button_Tag < DataStore.m_pGalleryVideoList.size()) {

						RelativeLayout relativeCellLayout = new RelativeLayout(this);
						RelativeLayout.LayoutParams cellLayoutParam = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
						relativeCellLayout.setLayoutParams(cellLayoutParam);
						relativeCellLayout.setBackgroundColor(Color.RED);

						RelativeLayout.LayoutParams ButtonLayout = new LayoutParams(
								LayoutParams.FILL_PARENT,
								(int) (this.m_nScreenHeight * (120.0f / 384.0f)));

						ImageButton btn = new ImageButton(this);
						btn.setBackgroundColor(0);
						btn.setScaleType(ImageView.ScaleType.CENTER_CROP);

						btn.setPadding(0, 0, 0, 0);
						
						String imgURL = DataStore.m_pGalleryVideoList.get(button_Tag);

						// Null means the thumbnail is not cached yet; getImage has queued it and
						// onImageDownloadComplete will replace the placeholder.
						Bitmap imageBitmap = (Bitmap)ImageCache.getInstance(this).getImage(imgURL);
						
						if (imageBitmap == null) {
							imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
						}
						
						btn.setImageBitmap(imageBitmap); 						
						btn.setLayoutParams(ButtonLayout);
						// Ids start at 1 so the title's alignment rules get a nonzero anchor;
						// showView subtracts 1 to recover the list index.
						btn.setId(button_Tag + 1);
						btn.setTag(DataStore.m_pGalleryVideoList.get(button_Tag));
						btn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								showView(v);
							}
						});	

						if(m_pImageButtonMap.containsKey(imgURL)){
							m_pImageButtonMap.put(imgURL+m_pImageButtonMap.size(), btn);
						}else {
							m_pImageButtonMap.put(imgURL, btn);
						}						

						RelativeLayout.LayoutParams TextViewLayout = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
						// Anchored to the button's bottom and left edges, so the title overlays
						// the bottom of the thumbnail.
						TextViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM,button_Tag + 1);
						TextViewLayout.addRule(RelativeLayout.ALIGN_LEFT,button_Tag + 1);

						TextView titleTxt = new TextView(this);
						// The title list is read with the same index as the video list, so it must
						// be at least as long.
						titleTxt.setText(DataStore.m_pGalleryImageTitleList.get(button_Tag).toUpperCase());

						titleTxt.setLayoutParams(TextViewLayout);

						titleTxt.setTextSize(17.0F);

						Typeface typeFace1 = Typeface.createFromAsset(getAssets(),"fonts/futura-mdcn-bt-medium.ttf");
						titleTxt.setTypeface(typeFace1);

						titleTxt.setTextColor(getResources().getColor(R.color.SubTitleColor));
						titleTxt.setBackgroundColor(getResources().getColor(R.color.SubTitleBGColor));

						titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);

						relativeCellLayout.addView(btn);
						relativeCellLayout.addView(titleTxt);

						tableRow.addView(relativeCellLayout, tableCellLp);

					}
				}// End Of Cell For Loop

				maintableView.addView(tableRow, tableRowLp);

			}// End Of OuterFor Loop

			mainScrollView.addView(maintableView);

			bgLayout.addView(mainScrollView);
			
			LinearLayout rl = (LinearLayout) findViewById(R.id.videoLayout);
			rl.addView(bgLayout);
		}
	}

	void showView(View v){
		
		int index = v.getId();
		
		// The URL list is parallel to the thumbnail list, so the same index picks the matching
		// video.
		String Url = DataStore.m_pGalleryUrlVideoList.get(index-1);
		
		startActivity(getYouTubeIntent(this, Url));
	}
	
	/**
	 * Looks at every activity that can view the URL and pins the first whose class name contains
	 * "youtube"; with none, the intent is left open so the system picks a handler.
	 */
	public static Intent getYouTubeIntent(Context context, String url) {
        Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(videoIntent, 0);
        for (int i = 0; i < activityList.size(); i++) {
            ResolveInfo app = activityList.get(i);
            if (app.activityInfo.name.contains("youtube")) {
                videoIntent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                break;
            }
        }
        return videoIntent;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onImageDownloadComplete(String url) {
		// Only an exact key triggers the update; getImage then finds the newly indexed file, and
		// the loop covers suffixed keys for the same URL.
		if (m_pImageButtonMap.containsKey(url)) {
			Bitmap objImage = null;
			try {
				objImage = ImageCache.getInstance(this).getImage(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (objImage != null) {
				for(String key:m_pImageButtonMap.keySet()){
					if(key.contains(url)){
						ImageButton pImgButton = m_pImageButtonMap.get(key);
						pImgButton.setImageBitmap(objImage);
					}
				}
				return;
			}
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true for every key, so all key-up events are consumed here.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			onSearchButtonClicked();
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			loadingBack();
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (DataStore.isMenuShow == false) {
				super.showMenu();
			}
			else {
				super.hideMenu();
			}
		}
		return true;
	}
	
	@Override
	public void loadingBack() {
		// While the menu is shown, back asks to exit instead of navigating.
		if (DataStore.isMenuShow == true) {
			showExitAlert();
		}
		else {
			Intent intent = new Intent();
			switch (DataStore.m_nGallery_Tag) {
			case Constant.GALLERY_FROM_PLACE_DETAILS:			
				intent.setClass(this, PlaceDetailsActivity.class);
				startActivity(intent);
				finish();
	            break;
			case Constant.GALLERY_FROM_EVENTS:
				intent.setClass(this, EventsDetailsActivity.class);
				startActivity(intent);
				finish();
	            break;	            
			case Constant.GALLERY_FROM_FACILITY:
				intent.setClass(this, FacilityDetailsActivity.class);
				startActivity(intent);
				finish();
	            break; 
			}
			// For a tag matching no case only this call runs, closing the screen without opening
			// another.
			finish();
		}
	}
}
