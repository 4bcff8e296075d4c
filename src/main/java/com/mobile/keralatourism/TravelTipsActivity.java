/*
 * Lists travel tips fetched through WebCache and shows the full text of a tapped tip in a dialog.
 * onCreate calls getTravelTips, which sets this activity as WebCache's static callback and builds
 * the list when the answer carries error 0. When nothing is ready, onDownloadComplete reruns it
 * for the matching key. Each row stores its title and full content as a "title_content" tag, which
 * showDetails splits back into the dialog title and message. The back key does not leave the
 * screen: it opens the menu, or the exit prompt when the menu is already showing.
 */
package com.mobile.keralatourism;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelTipsActivity extends BaseActivity implements WebCacheInterface {

	RelativeLayout bgLayout;
	/**
	 * Key of the current request, compared in onDownloadComplete.
	 */
	public String WebApiString = "";
	/**
	 * True only when onCreate found no connection. A null result then alerts once and clears it.
	 */
	public boolean m_bIsOfflineMode = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_me);
		
		super.createMenu(); 
		loadDataValue();

		// Offline skips the loading indicator but still asks WebCache, so a returned result fills
		// the list either way.
		if(isInternetOn() == false)
		{
			m_bIsOfflineMode = true;
		}
		else
			showLoading();
		
		try {
			getTravelTips();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause (){
		// Saves values before the superclass pause, pairing with loadDataValue in onCreate.
		saveDataValue();
		super.onPause();
	}
	
	private void getTravelTips() throws ParseException, JSONException, IOException
	{
		// Each call replaces whatever listener WebCache.callback held before.
		WebCache.callback = this;
		WebApiString = WebCache.GET_TIPS + "_getTips";
		JSONObject resultObj = WebCache.getWebDataForAPI(WebApiString, 1);
		// A result hides the indicator and builds the list only when "error" is 0. A null result
		// while online leaves the indicator up, and the list then depends on onDownloadComplete
		// calling this method again.
		if(resultObj!=null)
		{
			hideLoading(); 
			if (resultObj.getInt("error")==0){
				createResulListView(resultObj);
			}
		}
		else if(null==resultObj && m_bIsOfflineMode){
			m_bIsOfflineMode = false;
			showAlert("Unable to retrieve data from server, Please check your internet connection and try again... ");
		}
	}
	
	private void createResulListView(JSONObject resultObj) throws JSONException
	{	
		// topBar is 8% of screen height; the title sits at half of it, and the table is pushed
		// down by all of it.
		int topBar = (int)(m_nScreenHeight*0.08);
		bgLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams bgLayoutParam = new RelativeLayout.LayoutParams(
			    			android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
							android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		bgLayout.setLayoutParams(bgLayoutParam);
		
		RelativeLayout.LayoutParams buttonRelativeLayout = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		
		TextView txtViewTravelTipsTitle = new TextView(this);
		txtViewTravelTipsTitle.setText("TRAVEL TIPS");
		txtViewTravelTipsTitle.setTextSize(17.0f);
		buttonRelativeLayout.topMargin = (int) (topBar*0.5);
		buttonRelativeLayout.leftMargin = 10;
		
		
		txtViewTravelTipsTitle.setLayoutParams(buttonRelativeLayout);
		txtViewTravelTipsTitle.setTextColor(getResources().getColor(R.color.TitleColor));
		
		txtViewTravelTipsTitle.setShadowLayer(2.0f, 0, 0, getResources().getColor(R.color.TitleShadowColor));
		txtViewTravelTipsTitle.setPadding(0, 0, 0, 0);
		txtViewTravelTipsTitle.setGravity(Gravity.LEFT);
		bgLayout.addView(txtViewTravelTipsTitle);
		
		// optJSONObject returns null instead of throwing for an empty array, and the check below
		// turns that into the no-place alert.
		JSONArray jArray = resultObj.getJSONArray("result");
		
		JSONObject jsonObj = jArray.optJSONObject(0);
		// No first element, or a "key" entry in it, marks the empty answer. The alert is shown,
		// and the title stays detached.
		if(jsonObj == null || jsonObj.has("key"))
		{
			showAlert(Constant.NO_PLACE_FOUND_MSG);
			return;
		}
		
		TableLayout maintableView;
		maintableView = new TableLayout(this);
		// Creating Main ScrollView
		ScrollView mainScrollView = new ScrollView(this);
		// Each pass reapplies the same scroll view and table settings, then appends one row and a
		// 3 px spacer.
		for (int nIndex = 0; nIndex < jArray.length(); nIndex++)
		{
			JSONObject objJson = jArray.getJSONObject(nIndex);
			if (objJson == null)
				continue;
			
			RelativeLayout.LayoutParams mainScrollViewParam = new RelativeLayout.LayoutParams(
		    			android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int)(m_nScreenHeight*0.92));
			
			// topMargin is 8% of screen height. With 1000 px it is 80, giving a title margin of 8 and a
			// spacer of 40×16 px.
			int topMargin = m_nScreenHeight - (int)(m_nScreenHeight*0.92);
			
			mainScrollViewParam.topMargin = topMargin + Constant.TOP_MARGIN_VALUE;
			
			
			mainScrollViewParam.leftMargin = 5;
			mainScrollViewParam.rightMargin = 5;
			mainScrollView.setLayoutParams(mainScrollViewParam);
			mainScrollView.setBackgroundColor(0x584C41);
			// Reflection keeps the call optional: without setOverScrollMode the lookup throws and
			// is ignored. It runs once per entry on the same scroll view.
			try {
				Method method = mainScrollView.getClass()
					.getMethod("setOverScrollMode", int.class);
				if (method != null) {
					method.invoke(mainScrollView, View.OVER_SCROLL_NEVER);
				}
			} catch(NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
			// Do nothing
			}
			
			TableLayout.LayoutParams frameLayoutParam = new TableLayout.LayoutParams(
	    			android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
	    			android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    	
	    	
	    	frameLayoutParam.topMargin = topBar;
	    	
	    	maintableView.setLayoutParams(frameLayoutParam);
	    	maintableView.setStretchAllColumns(true);

			RelativeLayout.LayoutParams tableRowLp = new RelativeLayout.LayoutParams
					(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams
					(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			titleLayoutParams.topMargin = (int) (topMargin*0.1f);
			RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams
					(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

			RelativeLayout.LayoutParams blankViewLayoutParams = new RelativeLayout.LayoutParams
					((int)(topMargin * 0.5f),(int)(topMargin * 0.2f));
			
			
			RelativeLayout objRelativeLayout = new RelativeLayout(this);
			final TableRow tableRow = new TableRow(this);
			tableRow.setLayoutParams(tableRowLp);

			TextView txtViewTitle = new TextView(this);
			TextView txtViewContent = new TextView(this);
			TextView blankTextView = new TextView(this);
			
			
			// The title is one line at 90% of the screen width. Its view id is the tip id, which
			// the content below uses as its anchor.
			txtViewTitle.setText(objJson.getString("title"));
			txtViewTitle.setWidth((int)(m_nScreenWidth * 0.9));
			txtViewTitle.setSingleLine();

			txtViewTitle.setId(objJson.getInt("id"));
			txtViewTitle.setTextSize(15.0f);
			
			String content = objJson.getString("content");
			String subContent = content;
			// Shows at most the first 85 characters plus "...", so 120 characters become 88, in up
			// to two lines. The tag below keeps the full text.
			if(content.length()>85)
			{
				subContent = content.substring(0, 85)+"...";
			}
			txtViewContent.setText(subContent);
			txtViewContent.setTextColor(Color.GRAY);
			txtViewContent.setTextSize(13.0f);
			// The content id is the tip id plus 11, so tip 5 gives 16, and the spacer is placed
			// below it. Each row has its own RelativeLayout, so these ids resolve inside that row.
			txtViewContent.setId(objJson.getInt("id")+11);
			txtViewContent.setWidth((int)(m_nScreenWidth * 0.85));

			txtViewContent.setMaxLines(2);

			// Places the content under the title with left edges aligned, then shifts it 10 px
			// right.
			contentLayoutParams.addRule(RelativeLayout.BELOW,objJson.getInt("id"));
			contentLayoutParams.addRule(RelativeLayout.ALIGN_LEFT,objJson.getInt("id"));
			contentLayoutParams.leftMargin = 10;

			objRelativeLayout.addView(txtViewTitle,titleLayoutParams);
			objRelativeLayout.addView(txtViewContent,contentLayoutParams);

			// The spacer under the content adds empty space at the bottom of each row.
			blankViewLayoutParams.addRule(RelativeLayout.BELOW,objJson.getInt("id")+11);
			objRelativeLayout.addView(blankTextView,blankViewLayoutParams);
			
			tableRow.addView(objRelativeLayout);
			tableRow.setId(objJson.getInt("id"));
			// The tag carries the untruncated content, which the dialog shows in full.
			tableRow.setTag(objJson.getString("title")+"_"+content);
			tableRow.setBackgroundResource(R.drawable.cell);
			
			tableRow.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) {
					// Reads the tag at click time and hands it to showDetails through showView.
					showView(tableRow.getTag().toString());
				}
			});
			
			maintableView.addView(tableRow);

			
			TextView objTextView = new TextView(this);
			objTextView.setMaxHeight(3);
			maintableView.addView(objTextView);
		}

		mainScrollView.addView(maintableView);
		bgLayout.addView(mainScrollView);
		// The finished list is attached only here, to Around_layout from the around_me layout.
		LinearLayout rl = (LinearLayout) findViewById(R.id.Around_layout);
		rl.addView(bgLayout);		 
	}//createResulListView

	private void showView(String contnt)
	{
		showDetails(contnt);
	}
	
	//////////////WebCB//////////////
	public void onDownloadComplete(String webAPI){
		// Only the key stored by getTravelTips triggers a reload; other completions are ignored.
		if(webAPI==WebApiString){
			try {
				getTravelTips();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	//////////////WebCB//////////////
	
	public void showDetails(String messege){
		
		// The text is "title_content"; split only at the first separator
		String[] messageStringArray = messege.split("\\_", 2);
		
		// Example: the tag "Monsoon_Pack an umbrella_and boots" gives the title "Monsoon" and the
		// message "Pack an umbrella_and boots". Every tag built here contains "_", so both parts
		// exist.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageStringArray[1])
			   .setCancelable(true)
			   .setTitle(messageStringArray[0])
			   .setPositiveButton("OK",new DialogInterface.OnClickListener() {
				   // The handler does nothing; AlertDialog dismisses on a button click, and
				   // setCancelable(true) lets back close it as well.
				   public void onClick(DialogInterface dialog, int id) {
				   }
		   });
		AlertDialog alert = builder.create();
		alert.show();
   }
	
	
	/**
	 * Returns true for every key, so each key-up ends here. Back goes to loadingBack, which stays
	 * on this screen.
	 */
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
	
	public void loadingBack() {
		// With the menu open, back asks to exit; otherwise it only opens the menu.
		if (DataStore.isMenuShow) {
			showExitAlert();
			
		} else {
			super.showMenu();
		}
		// Runs after either branch and hides a loading indicator still showing from onCreate.
		if(isLoading()==true)
			super.hideLoading();
	}
}
