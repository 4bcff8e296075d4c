/*
 * Shows the URLs in DataStore.m_pGalleryImageUrlList as a swipeable gallery with an "Image n of m"
 * caption. createGallery builds a new adapter holding each cached bitmap, or the no_image
 * placeholder for one not yet downloaded. ImageCache reports finished downloads to
 * onImageDownloadComplete, which rebuilds the whole gallery when the URL belongs to this list, so
 * placeholders are replaced as images arrive. Back returns to the detail screen named by
 * DataStore.m_nGallery_Tag.
 */
package com.mobile.keralatourism;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.caltelix.mobile.ImageCache;
import com.caltelix.mobile.ImageCacheInterface;

import java.io.IOException;

public class GalleryActivity extends BaseActivity implements ImageCacheInterface {
	/**
	 * Caption view, set in createGallery and updated by the selection listener.
	 */
	TextView objTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);		
		super.createMenu();

		loadDataValue();
		// Registers for image completions before createGallery asks for images, so downloads it
		// starts report back here.
		ImageCache.callback = this;


		// Offline, the alert is shown and the gallery stays empty.
		if(isInternetOn())
		{
			try 
			{
				createGallery();
			}
			catch (IOException e) 
			{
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
		saveDataValue();
		super.onPause();
	}

	/**
	 * Replaced by a new adapter on each createGallery call, so a rebuild never duplicates images.
	 */
	ImageAdapter images = null;
	
	private void createGallery() throws IOException
	{	
		objTextView= (TextView)findViewById(R.id.textView1);
		
		images = new ImageAdapter(this);
				
		Gallery objGallery=(Gallery)findViewById(R.id.gallery1);		
		objGallery.setAdapter(images);
			
		// The adapter gets one bitmap per URL in list order, real or placeholder, so its positions
		// match the URL list; an empty list leaves the gallery empty with no listener.
		for(int nIndex=0; nIndex < DataStore.m_pGalleryImageUrlList.size(); nIndex++)
		{ 
			String ImageUrl = DataStore.m_pGalleryImageUrlList.get(nIndex);

			Bitmap imageBitmap = ImageCache.getInstance(this).getImage(ImageUrl);
			if(imageBitmap != null)
			{	
				images.AddImage(imageBitmap);
				objGallery.setAdapter(images);

				objGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					public void onItemSelected(AdapterView<?> parent, View selectedView,int nCurrentPosition, long id) 
					{
						// Position is zero-based, e.g. the first of three images reads " Image 1
						// of 3".
						objTextView.setText(" Image " + (nCurrentPosition+1) + " of " + parent.getCount());
					}

					public void onNothingSelected(AdapterView<?> parent)
					{
						objTextView.setText("Nothing selected"); 
					}        
				});
			}
			else
			{
				// Placeholder keeps the position for an image still downloading; the branch is
				// otherwise identical to the one above.
				imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
				images.AddImage(imageBitmap);
				objGallery.setAdapter(images);
				objGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					public void onItemSelected(AdapterView<?> parent, View selectedView,int nCurrentPosition, long id) 
					{
						objTextView.setText(" Image " + (nCurrentPosition+1) + " of " + parent.getCount());
					}

					public void onNothingSelected(AdapterView<?> parent)
					{
						objTextView.setText("Nothing selected"); 
					}        
				});
			}
		}
	}

	@Override
	public void onImageDownloadComplete(String url)
	{
		// Rebuilds from the start with a new adapter, picking up the downloaded bitmap from the
		// cache.
		if(DataStore.m_pGalleryImageUrlList.contains(url))
		{
			try 
			{
				createGallery();
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	//handles onConfigurationChanged on orientation change
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig);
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
		return true;
	}
	@Override
	public void loadingBack()
	{
		// With the menu open, back asks whether to exit instead of leaving the gallery.
		if(DataStore.isMenuShow == true)
			showExitAlert();
		else 
		{
			Intent intent = new Intent();
			// The tag tells which detail screen opened the gallery: place, event or
			// facility; any other value just closes this screen.
			switch(DataStore.m_nGallery_Tag)
			{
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
			finish();
		}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		System.gc();
	}
	private void unbindDrawables(View view) 
	{
		if (view.getBackground() != null) 
		{
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) 
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
			{
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
